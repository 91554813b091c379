/*
 * Wraps ad network calls in cold flows that run on Dispatchers.IO and start only when collected.
 * postAd turns the ad request into a Resource, passing a successful response with its AdBo to a
 * closure that fills in the native ad before it is emitted. The four tracking flows hit a URL
 * through commonService and only log the outcome, never emitting. Image download, HTML download
 * and ad filling run as closure objects inside withContext on the IO dispatcher, and
 * getAspectRatio derives a height-to-width ratio from the ad's media size and the screen density.
 */
package com.dalvovel.net.model.repository.trek

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.Log
import com.dalvovel.net.dto.error.request.ErrorReport
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.Errors
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.network.Resource
import com.dalvovel.net.service.trek.TrekService
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.trek.TrekDataKey
import com.dalvovel.net.utils.ErrorReportUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.decodeFromString
import okhttp3.ResponseBody
import retrofit2.HttpException

/**
 * trekService is used only for the ad request, while commonService serves every tracking URL call.
 */
internal class TrekRepository constructor(
    private val trekService: TrekService,
    private val commonService: TrekService,
) {

    private val TAG = TrekRepository::class.java.simpleName

    /**
     * Each outcome is mapped to a Resource, so collectors see failures as values instead of
     * exceptions.
     */
    suspend fun postAd(adBo: AdBo) = flow {
        try {
            val postAdResponse = trekService.postAd(adBo)
            if (postAdResponse.success != null) {
                val trekNativeAd = setDataToTrekNativeAd(adBo, postAdResponse.success)
                emit(value = Resource.Success(data = trekNativeAd))
            }
            else {
                // Takes the message of the first reported error and uses the generic text when
                // errors is null or no message is found.
                emit(Resource.Error(errorMessage = postAdResponse.errors?.get(0)?.message ?: "An unexpected error occurred"))
            }
        }
        catch (e: HttpException) {
            // The HTTP error body is decoded as Errors JSON with the shared serializer settings.
            // If it fails to parse, the exception escapes this block and is handled by the catch
            // operator below.
            emit(Resource.Error(errorMessage = e.response()?.errorBody()?.let { TrekSdkSettingsUtils.json.decodeFromString<Errors>(it.string()).errors[0].message } ?: "An unexpected error occurred"))
        }
        catch (e: IOException) {
            emit(Resource.Error(errorMessage = "Couldn't reach server. Check your internet connection."))
        }
    }.catch {
        Log.i(TAG, it.localizedMessage ?: "request ad error.")
        ErrorReportUtils.sendFetchAdError(ErrorReport(adBo, null, it.stackTraceToString()))
        emit(value = Resource.Error(errorMessage = "An unexpected error occurred."))
    }.flowOn(Dispatchers.IO)

    /**
     * The flow never emits, so collecting it only performs the call and then completes. A response
     * with a null body is treated as an error only in the log.
     */
    suspend fun getClickEvent(url: String) = flow<ResponseBody> {
        try {
            val data = commonService.getClickEvent(url = url)
            if (data.body() != null) {
                Log.i(TAG, "Sent click event success.")
            }
            else {
                Log.i(TAG, "Sent click event error.")
            }
        }
        catch (e: HttpException) {
            Log.i(TAG, e.localizedMessage ?: "Sent click event error.")
        }
        catch (e: IOException) {
            Log.i(TAG, e.localizedMessage ?: "Sent click event error.")
        }
    }.catch {
        Log.i(TAG, it.localizedMessage ?: "An unexpected error occurred.")
    }.flowOn(Dispatchers.IO)


    /**
     * Follows the same log-only pattern as getClickEvent, calling the impression endpoint instead.
     */
    suspend fun getImpressionEvent(url: String) = flow<ResponseBody> {
        try {
            val data = commonService.getImpressionEvent(url = url)
            if (data.body() != null) {
                Log.i(TAG, "Sent impression event success.")
            }
            else {
                Log.i(TAG, "Sent impression event error.")
            }
        }
        catch (e: HttpException) {
            Log.i(TAG, e.localizedMessage ?: "Sent impression event error.")
        }
        catch (e: IOException) {
            Log.i(TAG, e.localizedMessage ?: "Sent impression event error.")
        }
    }.catch {
        Log.i(TAG, it.localizedMessage ?: "An unexpected error occurred.")
    }.flowOn(Dispatchers.IO)


    /**
     * Follows the same log-only pattern, calling the third-party click endpoint.
     */
    suspend fun getThirdPartyClickEvent(url: String) = flow<ResponseBody> {
        try {
            val data = commonService.getThirdPartyClickEvent(url = url)
            if (data.body() != null) {
                Log.i(TAG, "Sent third party click event success.")
            }
            else {
                Log.i(TAG, "Sent third party click event error.")
            }
        }
        catch (e: HttpException) {
            Log.i(TAG, e.localizedMessage ?: "Sent third party click event error.")
        }
        catch (e: IOException) {
            Log.i(TAG, e.localizedMessage ?: "Sent third party click event error.")
        }
    }.catch {
        Log.i(TAG, it.localizedMessage ?: "An unexpected error occurred.")
    }.flowOn(Dispatchers.IO)


    /**
     * Follows the same log-only pattern, calling the third-party impression endpoint.
     */
    suspend fun getThirdPartyImpressionEvent(url: String) = flow<ResponseBody> {
        try {
            val data = commonService.getThirdPartyImpressionEvent(url = url)
            if (data.body() != null) {
                Log.i(TAG, "Sent third party impression event success.")
            }
            else {
                Log.i(TAG, "Sent third party impression event error.")
            }
        }
        catch (e: HttpException) {
            Log.i(TAG, e.localizedMessage ?: "Sent third party impression event error.")
        }
        catch (e: IOException) {
            Log.i(TAG, e.localizedMessage ?: "Sent third party impression event error.")
        }
    }.catch {
        Log.i(TAG, it.localizedMessage ?: "An unexpected error occurred.")
    }.flowOn(Dispatchers.IO)


    internal suspend fun downloadImage(url: String): Drawable? {
        return withContext(Dispatchers.IO, TrekRepositoryDownloadImageClosure(url))
    }

    internal suspend fun downloadHtmlContentFromUrl(urlString: String):String? {
        return withContext(Dispatchers.IO, TrekRepositoryDownloadHtmlContentFromUrlClosure(urlString))
    }

    /**
     * Returns null for banners and 9/16 for video ads, the same value used when no application
     * context or display metrics are available.
     */
    internal fun getAspectRatio(trekNativeAd: TrekNativeAd): Float? {
        if (trekNativeAd.adType == TrekDataKey.BANNER) return null
        if (trekNativeAd.isVideoAd()) return (9/16f)

        val context = TrekAds.applicationContext

        val resources: Resources? = context?.resources

        val displayMetrics = resources?.displayMetrics

        return if (displayMetrics != null) {
            val aspectRatio: Float
            val defaultWidthDp = 1200
            val widthPixels: Int
            val imageWidthDp = trekNativeAd.mediaSrc.width
            // Adding 0.5 before toInt rounds positive values to the nearest pixel. A zero width
            // falls back to 1200 dp, independently of the height.
            val imageWidthPixels = if (imageWidthDp == 0) defaultWidthDp * displayMetrics.density + 0.5f else imageWidthDp * displayMetrics.density + 0.5f
            val roundingOffset = 0.5f

            widthPixels = imageWidthPixels.toInt()

            val defaultHeightDp = 628
            val heightPixels: Int
            val imageHeightDp = trekNativeAd.mediaSrc.height
            val imageHeightPixels = if (imageHeightDp == 0) defaultHeightDp * displayMetrics.density + roundingOffset else imageHeightDp * displayMetrics.density + roundingOffset

            heightPixels = imageHeightPixels.toInt()
            // Worked example with both sizes zero at density 2: width 1200*2+0.5 gives 2400,
            // height 628*2+0.5 gives 1256, so the ratio is 1256/2400, about 0.523. Density mostly
            // cancels out, apart from rounding.
            aspectRatio = heightPixels/widthPixels.toFloat()

            aspectRatio
        }
        else {
            9/16f
        }
    }
    /**
     * Passes this repository to the closure along with the ad and its request, and runs the work
     * on the IO dispatcher.
     */
    private suspend fun setDataToTrekNativeAd(adBo: AdBo, trekNativeAd: TrekNativeAd): TrekNativeAd {
        return withContext(Dispatchers.IO, TrekRepositorySetDataToTrekNativeAdClosure(trekNativeAd, adBo, this))
    }

}
