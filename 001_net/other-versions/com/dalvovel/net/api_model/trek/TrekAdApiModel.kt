/*
 * Runs ad network requests as coroutines on one lazily built scope and hands results back through
 * two optional listeners. Each public call launches one job on that scope. The request itself runs
 * inside withContext on Dispatchers.IO, through a closure object that is given this instance and
 * the call's arguments, and the response is read back on the scope's own context. Ad loads report
 * to OnTrekAdApiListener, the measurement script goes to OnOmJsListener, and tracking pings only
 * log. Each job reads the listener field only when its response arrives, so set listeners before
 * making the call; destroy cancels the shared scope and every job still running.
 */
package com.dalvovel.net.api_model.trek

import android.content.Context
import android.util.Log
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.Errors
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.model.trek.repository.TrekRepository
import com.dalvovel.net.network.Resource
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

class TrekAdApiModel(context: Context) {
    internal val TAG = TrekAdApiModel::class.java.simpleName
    /**
     * Built on first use by its closure, so constructing the model launches nothing. destroy
     * cancels this same instance, and jobs launched on a cancelled scope are cancelled before
     * their bodies run.
     */
    private val scope: CoroutineScope by lazy(TrekAdApiModelScopeClosure)
    /**
     * Created lazily from the constructor's context, so no repository exists until a request first
     * touches it.
     */
    internal val trekRepository: TrekRepository by lazy(
        TrekAdApiModelTrekRepositoryClosure(context)
    )
    /**
     * Internal rather than private, so other code in the module, such as the closures given this
     * instance, can read it.
     */
    internal var onTrekAdApiListener: OnTrekAdApiListener? = null
    private var onOmJsListener: OnOmJsListener? = null

    fun setOnTrekAdApiListener(onTrekAdApiListener: OnTrekAdApiListener){
        this.onTrekAdApiListener = onTrekAdApiListener
    }
    fun setOnOmJsListener(onOmJsListener: OnOmJsListener){
        this.onOmJsListener = onOmJsListener
    }

    /**
     * Hands all the work to one launched block, passing it the count, both lists and this
     * instance. Callers that pass their own lists share those list objects with that block. The
     * defaults are fresh lists for each call.
     */
    fun postAds(
        adBo: AdBo, maxNumberOfAds: Int,
        trekNativeAds: MutableList<TrekNativeAd> = mutableListOf(),
        errorMessages: MutableList<String> = mutableListOf()
    ) {
        scope.launch(
            block = TrekAdApiModelPostAdsClosure(
                maxNumberOfAds,
                trekNativeAds,
                this,
                errorMessages,
                adBo
            )
        )
    }

    fun postAd(adBo: AdBo): Job {
        return scope.launch {
            try {
                val data = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelPostAdDataClosure(this@TrekAdApiModel, adBo)
                )
                // A null body sends control to the error branch. A non-null body reaches the
                // listener as Resource.success of its success field.
                val result = data.body()
                // If the body exists but no listener is set, control still enters the else branch.
                // A successful response has no error body, so nothing happens there.
                if (result != null && onTrekAdApiListener != null) {
                    onTrekAdApiListener?.onTrekAd(Resource.success(result.success))
                } else {
                    // No body or no listener: report the first error from the error body, if any
                    if (data.errorBody() != null) {
                        // The error body is read once as text and decoded with the shared JSON
                        // settings. If the errors list is empty, indexing [0] throws, and that
                        // lands in the catch below like any decoding failure.
                        val error: Errors = TrekSdkSettingsUtils.json.decodeFromString(
                            data.errorBody()?.string()!!
                        )
                        onTrekAdApiListener?.onTrekAd(
                            Resource.error(
                                error.errors[0].message,
                                null
                            )
                        )
                    }
                }
            } catch (t: Exception) {
                // Network, I/O and decoding failures all end here. They reach the listener as an
                // error Resource that carries the exception's string form and no data.
                Log.e(TAG, t.toString())
                onTrekAdApiListener?.onTrekAd(Resource.error(t.toString(), null))
            }
        }
    }

    fun getClickEvent(url: String): Job{
        return scope.launch {
            try {
                val data = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetClickEventDataClosure(this@TrekAdApiModel, url)
                )
                val result = data.body()
                // This call only logs: a non-null body counts as sent and anything else as an
                // error. The returned Job is the caller's only handle on when it completes.
                if (result!=null) {
                    Log.i(TAG, "Sent click event success.")
                } else {
                    Log.i(TAG, "Sent click event error.")
                }
            } catch (t: Exception) {
                Log.e(TAG, t.toString())
            }
        }
    }

    /**
     * Same flow as getClickEvent, with its own closure and log text.
     */
    fun getThirdPartyClickEvent(url: String): Job{
        return scope.launch {
            try {
                val data = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetThirdPartyClickEventDataClosure(this@TrekAdApiModel, url)
                )
                val result = data.body()
                if (result!=null) {
                    Log.i(TAG, "Sent third party click event success.")
                } else {
                    Log.i(TAG, "Sent third party click event error.")
                }
            } catch (t: Exception) {
                Log.e(TAG, t.toString())
            }
        }
    }

    fun getImpressionEvent(url: String): Job {
        return scope.launch {
            try {
                val data = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetImpressionEventDataClosure(this@TrekAdApiModel, url)
                )
                val result = data.body()
                if (result!=null) {
                    Log.i(TAG, "Sent impression event success.")
                } else {
                    Log.i(TAG, "Sent impression event error.")
                }
            } catch (t: Exception) {
                Log.e(TAG, t.toString())
            }
        }
    }

    fun getThirdPartyImpressionEvent(url: String): Job {
        return scope.launch {
            try {
                val data = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetThirdPartyImpressionEventDataClosure(this@TrekAdApiModel, url)
                )
                val result = data.body()
                if (result!=null) {
                    Log.i(TAG, "Sent third party impression event success.")
                } else {
                    Log.i(TAG, "Sent third party impression event error.")
                }
            } catch (t: Exception) {
                Log.e(TAG, t.toString())
            }
        }
    }

    fun getOmJS(): Job {
        return scope.launch {
            // Starts empty and stays empty when the body is null, so the listener receives an
            // empty string, never null.
            var js = ""
            try {
                val data = withContext(
                    Dispatchers.IO,
                    TrekAdApiModelGetOmJSDataClosure(this@TrekAdApiModel)
                )
                val responseBody = data.body()
                if(responseBody!=null) {
                    js = responseBody.string()
                }
                onOmJsListener?.onOmJs(js)
            } catch (t: Exception) {
                // A failure is also reported as an empty script, so the listener cannot tell it
                // apart from an empty response.
                onOmJsListener?.onOmJs("")
            }
        }
    }

    /**
     * Later calls then launch jobs that are cancelled at once. The listener fields stay set.
     */
    fun destroy(){
        scope.cancel()
    }


    interface OnTrekAdApiListener {
        /**
         * Both callbacks have empty default bodies, so an implementer overrides only the one it
         * needs; postAd reports through onTrekAd.
         */
        fun onTrekAd(resource: Resource<TrekNativeAd>) {
        }
        fun onTrekAds(resource: Resource<List<TrekNativeAd>>) {
        }
    }

    interface OnOmJsListener {
        fun onOmJs(omJs: String)
    }
}
