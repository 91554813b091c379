/*
 * Wraps a repository's ad, click, impression and OM script requests in coroutines. Each public
 * method launches a job on a shared, lazily built scope, runs the request through a closure on
 * Dispatchers.IO, then handles the response back in the scope's context. Ad and OM results reach
 * callers only through the two listeners, which must be set before the matching call or the result
 * is dropped. Tracking calls only log their outcome, and every method catches exceptions inside
 * its job.
 */
package com.dalvovel.net.api_model.mftc

import android.content.Context
import android.util.Log
import com.dalvovel.net.dto.mftc.request.AdBo
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.dto.mftc.response.Errors
import com.dalvovel.net.model.mftc.repository.TrekRepository
import com.dalvovel.net.network.Resource
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrekAdApiModel(context: Context) {
    private val TAG = TrekAdApiModel::class.java.simpleName
    private val scope: CoroutineScope by lazy(TrekAdApiModelScopeClosure)
    /**
     * Built from the context on first access rather than at construction.
     */
    internal val trekRepository: TrekRepository by lazy(TrekAdApiModelTrekRepositoryClosure(context))

    /**
     * Only one listener is held: a later set replaces the earlier one, and with none set, ad
     * results are discarded.
     */
    private var onTrekAdListener: OnTrekAdListener? = null
    fun setOnTrekAdListener(onTrekAdListener: OnTrekAdListener) {
        this.onTrekAdListener = onTrekAdListener
    }

    private var onOmJsListener: OnOmJsListener? = null
    fun setOnOmJsListener(onOmJsListener: OnOmJsListener) {
        this.onOmJsListener = onOmJsListener
    }

    /**
     * Returns the launched Job so the caller can cancel or join it; the outcome arrives as a
     * Resource through onTrekAdListener.
     */
    fun postAd(adBo: AdBo): Job {
        return scope.launch {
            try {
                val postAdDataFromRepository = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelPostAdDataClosure(this@TrekAdApiModel, adBo)
                )

                val adData = postAdDataFromRepository.body()
                // Falls through to the error body when there is no ad or no listener
                adData?.let {
                    onTrekAdListener?.onTrekAd(Resource.Success(it.success))
                } ?: run {
                    val errorBody = postAdDataFromRepository.errorBody()
                    errorBody?.let {
                        // The error body is parsed as an Errors object and only its first message
                        // is reported. An empty errors list throws here and ends in the catch
                        // below.
                        val adErrors = Gson().fromJson(it.string(), Errors::class.java)

                        val message = adErrors.errors[0].message
                        onTrekAdListener?.onTrekAd(
                            Resource.Error(errorMessage = message)
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                // Any failure, from the request, parsing or indexing, is reported as an Error
                // whose message is the exception text.
                onTrekAdListener?.onTrekAd(Resource.Error(errorMessage = e.toString()))
            }
        }
    }

    /**
     * Gives no callback: a null body is only logged as an error, and exceptions are only logged.
     */
    fun getClickEvent(url: String): Job {
        return scope.launch {
            try {
                val clickRecordDataFromRepository = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetClickEventDataClosure(this@TrekAdApiModel, url)
                )

                val clickRecord = clickRecordDataFromRepository.body()
                if (clickRecord != null) {
                    Log.i(TAG, "Sent click event success.")
                } else {
                    Log.i(TAG, "Sent click event error.")
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
    }

    fun getThirdPartyClickEvent(url: String): Job {
        return scope.launch {
            try {
                val clickThirdPartyRecordDataFromRepository = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetThirdPartyClickEventDataClosure(this@TrekAdApiModel, url)
                )

                val clickThirdPartyRecord =
                    clickThirdPartyRecordDataFromRepository.body()
                if (clickThirdPartyRecord != null) {
                    Log.i(TAG, "Sent third party click event success.")
                } else {
                    Log.i(TAG, "Sent third party click event error.")
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
    }

    fun getImpressionEvent(url: String): Job {
        return scope.launch {
            try {
                // The response is discarded; only exceptions leave a trace, in the log.
                withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetImpressionEventDataClosure(this@TrekAdApiModel, url)
                )
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
    }

    fun getThirdPartyImpressionEvent(url: String): Job {
        return scope.launch {
            try {
                // Same handling as the first-party impression, with only the request closure
                // changed.
                withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetThirdPartyImpressionEventDataClosure(this@TrekAdApiModel, url)
                )
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
    }

    fun getOmJS(): Job {
        return scope.launch {
            try {
                val omJsDataFromRepository = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetOmJSDataClosure(this@TrekAdApiModel)
                )

                val omJs = omJsDataFromRepository.body()
                // A null body and any exception both yield an empty string, so the listener
                // receives a call in every case.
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
    }

    interface OnTrekAdListener {
        fun onTrekAd(resource: Resource<AdData>)
    }

    interface OnOmJsListener {
        fun onOmJs(js: String)
    }
}
