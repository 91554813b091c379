package com.dalvovel.net.model.mftc.repository

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri

import com.dalvovel.net.dto.mftc.request.AdBo
import com.dalvovel.net.dto.mftc.response.NativeAdData
import com.dalvovel.net.dto.mftc.response.TrekNativeAdImage
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.mftc.TrekService
import com.dalvovel.net.utils.TrekSdkSettingsUtils

import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class TrekRepository(private val applicationContext: Context) {

    suspend fun postAd(adBo: AdBo): Response<NativeAdData> {
        // A new Retrofit and OkHttp client is built on every call. getServiceUrl receives the
        // default host and supplies the base URL actually used.
        val retrofit = Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.getServiceUrl("https://r2d2.dalvovel.net"))
            .client(RetrofitBuilder.createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val trekApiService = retrofit.create(TrekService::class.java)
        val result = trekApiService.postAd(adBo)

        // A body is present only for a successful response. Otherwise the response is returned
        // without any images being loaded.
        result.body()?.let {
            val trekNativeAd = it.success
            // The content URL and title are copied from the request onto the returned ad object.
            trekNativeAd.contentUrl = adBo.payload.contentUrl
            trekNativeAd.contentTitle = adBo.payload.contentTitle
            // The return value is dropped. The call is made so the placeholder bitmap lands in the
            // image cache that getBackgroundHolder reads.
            downloadImage(trekNativeAd.suprAdSrc.bg_placeholder)
            // Labels other than these three are ignored. If a label repeats, the later entry
            // replaces the earlier one.
            trekNativeAd.imgs.forEach { adImage ->
                when (adImage.label) {
                    "img_main" -> trekNativeAd.imgMain = TrekNativeAdImage(
                        Uri.parse(adImage.src),
                        downloadImage(adImage.src)
                    )
                    "img_icon" -> trekNativeAd.imgIcon = TrekNativeAdImage(
                        Uri.parse(adImage.src),
                        downloadImage(adImage.src)
                    )
                    "img_icon_hd" -> trekNativeAd.imgIconHd = TrekNativeAdImage(
                        Uri.parse(adImage.src),
                        downloadImage(adImage.src)
                    )
                }
            }
        }

        return result
    }

    suspend fun getClickEvent(url: String): Response<RecordDto> {
        val retrofit = Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.getServiceUrl("https://r2d2.dalvovel.net"))
            .client(RetrofitBuilder.createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val trekApiService = retrofit.create(TrekService::class.java)
        return trekApiService.getClickEvent(url)
    }

    suspend fun getImpressionEvent(url: String): Response<RecordDto> {
        val retrofit = Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.getServiceUrl("https://r2d2.dalvovel.net"))
            .client(RetrofitBuilder.createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val trekApiService = retrofit.create(TrekService::class.java)
        return trekApiService.getImpressionEvent(url)
    }

    suspend fun getThirdPartyClickEvent(url: String): Response<ResponseBody> {
        val retrofit = Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.getServiceUrl("https://r2d2.dalvovel.net"))
            .client(RetrofitBuilder.createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val trekApiService = retrofit.create(TrekService::class.java)
        return trekApiService.getThirdPartyClickEvent(url)
    }

    suspend fun getThirdPartyImpressionEvent(url: String): Response<ResponseBody> {
        val retrofit = Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.getServiceUrl("https://r2d2.dalvovel.net"))
            .client(RetrofitBuilder.createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val trekApiService = retrofit.create(TrekService::class.java)
        return trekApiService.getThirdPartyImpressionEvent(url)
    }

    suspend fun getOmJs(): Response<ResponseBody> {
        val retrofit = Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.getServiceUrl("https://r2d2.dalvovel.net"))
            .client(RetrofitBuilder.createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val trekApiService = retrofit.create(TrekService::class.java)
        return trekApiService.getOmJs(TrekSdkSettingsUtils.getServiceUrl("https://static.aottercdn.com/trek/om/omsdk-v1.js"))
    }

    /**
     * This is a blocking download on the caller's thread. A cache hit returns without any network
     * access.
     */
    private fun downloadImage(url: String): Drawable? {
        var urlConnection: HttpURLConnection? = null
        return try {
            val cache = TrekSdkSettingsUtils.imageCache.get(url)
            if (cache != null) {
                return BitmapDrawable(applicationContext.resources, cache)
            }
            val imageURL = URL(url)
            urlConnection = imageURL.openConnection() as? HttpURLConnection
            val inputStream =
                BufferedInputStream(urlConnection?.inputStream)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            TrekSdkSettingsUtils.setImageCache(url, bitmap)
            BitmapDrawable(applicationContext.resources, bitmap)
        } catch (e: Exception) {
            null
        } finally {
            // Runs on every path, including a cache hit, where urlConnection is still null.
            urlConnection?.disconnect()
        }
    }
}
