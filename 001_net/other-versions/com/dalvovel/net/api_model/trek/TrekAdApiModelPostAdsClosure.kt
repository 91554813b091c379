/*
 * Ad loading runs as a chain of single requests. Each run with a nonzero count makes one fetch on
 * the IO dispatcher and records either the ad or an error message in the shared lists. It then
 * hands control back to TrekAdApiModel.postAds with the count reduced. The two lists are mutated
 * by each run, so they carry results through the whole chain. At zero the listener gets the
 * gathered ads, or the gathered messages if no ad arrived.
 */
package com.dalvovel.net.api_model.trek

import android.util.Log
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.Errors
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.dto.trek.response.TrekNativeAdDto
import com.dalvovel.net.network.Resource
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import retrofit2.Response

// Fetches one ad per run, then calls postAds again with one fewer remaining until none are left.
internal class TrekAdApiModelPostAdsClosure(
    private val maxNumberOfAds: Int,
    private val trekNativeAds: MutableList<TrekNativeAd>,
    private val trekAdApiModel: TrekAdApiModel,
    private val errorMessages: MutableList<String>,
    private val adBo: AdBo,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var count = maxNumberOfAds
        // Zero ends the chain. Any other value, for example 3, makes one fetch and a follow-up
        // call with 2, so three fetches happen before the report.
        when (count) {
            0 -> {
                when {
                    // A single ad is enough for success, and any error messages collected along
                    // the way are then left out of the report.
                    trekNativeAds.isNotEmpty() -> {
                        trekAdApiModel.onTrekAdApiListener?.onTrekAds(
                            Resource.success(trekNativeAds)
                        )
                    }
                    else -> {
                        // Reached only when no request produced an ad: data is null and the
                        // gathered messages go along.
                        trekAdApiModel.onTrekAdApiListener?.onTrekAds(
                            Resource.errors(
                                errorMsg = errorMessages,
                                data = null
                            )
                        )
                    }
                }
            }
            else -> {
                try {
                    // The request runs on Dispatchers.IO, and execution returns to the calling
                    // scope's dispatcher before the next postAds call.
                    val data: Response<TrekNativeAdDto> = withContext(
                        Dispatchers.IO,
                        TrekAdApiModelPostAdsDataClosure(trekAdApiModel, adBo)
                    )
                    // A null body, as Retrofit gives for a non-2xx response, falls through to the
                    // error branch.
                    data.body()?.let { adItem ->
                        trekNativeAds.add(adItem.success)
                        count--
                        trekAdApiModel.postAds(
                            adBo = adBo,
                            maxNumberOfAds = count,
                            trekNativeAds = trekNativeAds,
                            errorMessages = errorMessages
                        )
                    } ?: run {
                        // The error body is parsed as Errors, and only the first message is kept.
                        data.errorBody()?.let { errorBody ->
                            val rawError = errorBody.string()
                            val error = TrekSdkSettingsUtils.json.decodeFromString<Errors>(
                                rawError
                            )
                            // If the errors list is empty this throws before the decrement, and
                            // the catch below records the exception text instead.
                            errorMessages.add(error.errors[0].message)
                        }
                        // A failed attempt still lowers the count, so the chain keeps moving
                        // toward zero.
                        count--
                        trekAdApiModel.postAds(
                            adBo = adBo,
                            maxNumberOfAds = count,
                            trekNativeAds = trekNativeAds,
                            errorMessages = errorMessages,
                        )
                    }
                } catch (e: Exception) {
                    // Network and parsing exceptions are logged and recorded as text, then the
                    // chain continues as for any other failure.
                    Log.e(trekAdApiModel.TAG, e.toString())
                    errorMessages.add(e.toString())
                    count--
                    trekAdApiModel.postAds(
                        adBo = adBo,
                        maxNumberOfAds = count,
                        trekNativeAds = trekNativeAds,
                        errorMessages = errorMessages,
                    )
                }
            }
        }
    }
}
