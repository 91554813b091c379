/*
 * Fetches a native ad from the Trek service and fills in the returned ad before handing back the
 * Retrofit response. postAd sends the request and, when the body is present, copies the content
 * URL and title from the request payload. It then computes an aspect ratio from the ad's source
 * size and the screen density, and downloads each non-empty image through a shared image cache.
 * The other suspend methods forward tracking and script requests to a service created anew on each
 * call. Image downloads are blocking HTTPS reads done inside postAd, so each image is either
 * loaded or null by the time postAd returns.
 */
package com.dalvovel.net.model.trek.repository

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.dto.trek.response.TrekNativeAdDto
import com.dalvovel.net.dto.trek.response.TrekNativeAdImage
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.trek.TrekDataKey
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.BufferedInputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class TrekRepository(private val context: Context) {
    suspend fun postAd(adBo: AdBo): Response<TrekNativeAdDto> {
        val result = RetrofitBuilder.createTrekService().postAd(adBo)
        // The body is null for unsuccessful responses, and then the response is returned with
        // nothing filled in.
        result.body()?.let { resp ->
            resp.success.apply {
                contentUrl = adBo.payload.contentUrl
                contentTitle = adBo.payload.contentTitle
                mediaContentAspectRatio = getAspectRatio(this)

                //background_placeholder
                if (suprAdSrc.bg_placeholder.isNotEmpty()) {
                    // The drawable is discarded here, so this call matters only through what
                    // downloadImage passes to the image cache.
                    downloadImage(suprAdSrc.bg_placeholder)
                }

                //img_icon_hd img_icon img_main
                imgs.filter { it.src.isNotEmpty() }.forEach { img ->
                    val trekNativeAdImage = TrekNativeAdImage(
                        Uri.parse(img.src), downloadImage(img.src)
                    )
                    // The image is stored on the entry itself and also on the matching ad field
                    // for the three labels below; entries with any other label get only the entry
                    // field.
                    img.image = trekNativeAdImage
                    when (img.label) {
                        "img_icon_hd" -> imgIconHd = trekNativeAdImage
                        "img_icon" -> imgIcon = trekNativeAdImage
                        "img_main" -> imgMain = trekNativeAdImage
                    }
                }
            }
        }
        return result
    }

    suspend fun getClickEvent(url: String): Response<ResponseBody> {
        return RetrofitBuilder.createTrekService().getClickEvent(url)
    }

    suspend fun getImpressionEvent(url: String): Response<ResponseBody> {
        return RetrofitBuilder.createTrekService().getImpressionEvent(url)
    }

    suspend fun getThirdPartyClickEvent(url: String): Response<ResponseBody> {
        return RetrofitBuilder.createTrekService().getThirdPartyClickEvent(url)
    }

    suspend fun getThirdPartyImpressionEvent(url: String): Response<ResponseBody> {
        return RetrofitBuilder.createTrekService().getThirdPartyImpressionEvent(url)
    }

    suspend fun getOmJs(): Response<ResponseBody> {
        return RetrofitBuilder.createTrekService().getOmJs()
    }

    private fun downloadImage(url: String): Drawable? {
        var urlConnection: HttpsURLConnection? = null
        return try {
            // A cache hit returns at once without opening a connection.
            val bitmap = TrekSdkSettingsUtils.imageCache.get(url)
            if (bitmap != null) {
                return BitmapDrawable(context.resources, bitmap)
            }
            val uri = URL(url)
            urlConnection = uri.openConnection() as? HttpsURLConnection
            val inputStream = BufferedInputStream(urlConnection?.inputStream)
            val decodedBitmap = BitmapFactory.decodeStream(inputStream)
            TrekSdkSettingsUtils.setImageCache(url, decodedBitmap)
            BitmapDrawable(context.resources, decodedBitmap)
        } catch (e: Exception) {
            null
        } finally {
            urlConnection?.disconnect()
        }
    }

    private fun downloadUrlToHtmlString(widget_url: String): String? {
        var urlConnection: HttpsURLConnection? = null
        return try {
            val url = URL(widget_url)
            urlConnection = url.openConnection() as? HttpsURLConnection
            urlConnection?.getInputStream()?.bufferedReader()?.readText()
        } catch (e: Exception) {
            urlConnection?.disconnect()
            null
        } finally {
            urlConnection?.disconnect()
        }
    }

    /**
     * Banner ads get null, video ads a fixed 9:16, and every other ad gets height divided by width
     * in device pixels, with 1200 by 628 used for any zero dimension.
     */
    private fun getAspectRatio(trekNativeAd: TrekNativeAd): Float? {
        if (trekNativeAd.adType == TrekDataKey.BANNER) {
            return null
        }
        if (trekNativeAd.isVideoAd) {
            return 9f / 16f
        }
        val scale = context.resources.displayMetrics.density
        val width = if (trekNativeAd.suprAdSrc.width == 0) {
            (1200 * scale + 0.5f).toInt()
        } else {
            (trekNativeAd.suprAdSrc.width * scale + 0.5f).toInt()
        }
        val height = if (trekNativeAd.suprAdSrc.height == 0) {
            (628 * scale + 0.5f).toInt()
        } else {
            (trekNativeAd.suprAdSrc.height * scale + 0.5f).toInt()
        }
        // For example, at density 2 with both source sizes 0, the width is 2400 and the height
        // 1256, giving about 0.523. Adding 0.5f before toInt rounds each size to the nearest
        // pixel.
        return height.toFloat() / width
    }
}
