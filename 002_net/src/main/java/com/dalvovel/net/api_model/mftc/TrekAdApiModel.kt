package com.dalvovel.net.api_model.mftc

import android.content.Context
import android.util.Log
import com.dalvovel.net.dto.mftc.request.AdBo
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.dto.mftc.response.Errors
import com.dalvovel.net.dto.mftc.response.NativeAdData
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.model.mftc.repository.TrekRepository
import com.dalvovel.net.network.Resource
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

class TrekAdApiModel(context: Context) {
    private val TAG = TrekAdApiModel::class.java.simpleName
    private val scope: CoroutineScope by lazy(TrekAdApiModelScopeClosure)
    internal val trekRepository: TrekRepository by lazy(TrekAdApiModelTrekRepositoryClosure(context))

    private var onTrekAdListener: OnTrekAdListener? = null
    fun setOnTrekAdListener(onTrekAdListener: OnTrekAdListener) {
        this.onTrekAdListener = onTrekAdListener
    }

    private var onOmJsListener: OnOmJsListener? = null
    fun setOnOmJsListener(onOmJsListener: OnOmJsListener) {
        this.onOmJsListener = onOmJsListener
    }

    fun postAd(adBo: AdBo): Job {
        val job = scope.launch {
            try {
                val postAdDataFromRepository = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelPostAdDataClosure(this@TrekAdApiModel, adBo)
                )

                val adData = postAdDataFromRepository.body() as NativeAdData?
                // Falls through to the error body when there is no ad or no listener
                adData?.let {
                    onTrekAdListener?.onTrekAd(Resource.Success(it.success))
                } ?: run {
                    val errorBody = postAdDataFromRepository.errorBody()
                    errorBody?.let {
                        val gson = Gson()
                        val adErrors = gson.fromJson(it.string(), Errors::class.java)

                        val message = adErrors.errors[0].message
                        onTrekAdListener?.onTrekAd(
                            Resource.Error(errorMessage = message)
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                onTrekAdListener?.onTrekAd(Resource.Error(errorMessage = e.toString()))
            }
        }

        return job
    }

    fun getClickEvent(url: String): Job {
        val job = scope.launch {
            try {
                val clickRecordDataFromRepository = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetClickEventDataClosure(this@TrekAdApiModel, url)
                )

                val clickRecord = clickRecordDataFromRepository.body() as RecordDto?
                if (clickRecord != null) {
                    Log.i(TAG, "Sent click event success.")
                } else {
                    Log.i(TAG, "Sent click event error.")
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }

        return job
    }

    fun getThirdPartyClickEvent(url: String): Job {
        val job = scope.launch {
            try {
                val clickThirdPartyRecordDataFromRepository = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetThirdPartyClickEventDataClosure(this@TrekAdApiModel, url)
                )

                val clickThirdPartyRecord =
                    clickThirdPartyRecordDataFromRepository.body() as ResponseBody?
                if (clickThirdPartyRecord != null) {
                    Log.i(TAG, "Sent third party click event success.")
                } else {
                    Log.i(TAG, "Sent third party click event error.")
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }

        return job
    }

    fun getImpressionEvent(url: String): Job {
        val job = scope.launch {
            try {
                val impressionRecordDataFromRepository = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetImpressionEventDataClosure(this@TrekAdApiModel, url)
                )

                val impressionRecord = impressionRecordDataFromRepository.body() as RecordDto?
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }

        return job
    }

    fun getThirdPartyImpressionEvent(url: String): Job {
        val job = scope.launch {
            try {
                val impressionRecordDataFromRepository = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetThirdPartyImpressionEventDataClosure(this@TrekAdApiModel, url)
                )

                val impressionRecord = impressionRecordDataFromRepository.body() as ResponseBody?
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }

        return job
    }

    fun getOmJS(): Job {
        val job = scope.launch {
            try {
                val omJsDataFromRepository = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetOmJSDataClosure(this@TrekAdApiModel)
                )

                val omJs = omJsDataFromRepository.body() as ResponseBody?
                if (omJs != null) {
                    val omJsString = omJs.string()
                    onOmJsListener?.onOmJs(omJsString)
                } else {
                    onOmJsListener?.onOmJs("")
                }
            } catch (e: Exception) {
                onOmJsListener?.onOmJs("")
            }
        }

        return job
    }

    interface OnTrekAdListener {
        fun onTrekAd(resource: Resource<AdData>)
    }

    interface OnOmJsListener {
        fun onOmJs(js: String)
    }
}
