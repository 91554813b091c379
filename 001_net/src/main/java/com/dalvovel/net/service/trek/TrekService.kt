/*
 * Fetches an ad by posting AdBo and decoding TrekNativeAdDto, and calls arbitrary event and image
 * URLs. @Url replaces the base URL entirely, and Response<ResponseBody> keeps error statuses from
 * throwing. getImage is @Streaming, so its body is not buffered and the caller must read and close
 * it.
 */
package com.dalvovel.net.service.trek

import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAdDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

internal interface TrekService {
    @POST("/api/v2/fetch")
    suspend fun postAd(@Body adBo: AdBo): TrekNativeAdDto

    @GET
    suspend fun getImpressionEvent(@Url url: String): Response<ResponseBody>

    @GET
    suspend fun getClickEvent(@Url url: String): Response<ResponseBody>

    @GET
    suspend fun getThirdPartyImpressionEvent(@Url url: String): Response<ResponseBody>

    @GET
    suspend fun getThirdPartyClickEvent(@Url url: String): Response<ResponseBody>

    @Streaming
    @GET
    suspend fun getImage(@Url url: String): Response<ResponseBody>
}
