/*
 * Retrofit endpoints for fetching ads and for firing event, script and image requests, each
 * returning the raw Response for the caller to check.
 */
package com.dalvovel.net.service.mftc

import com.dalvovel.net.dto.mftc.request.AdBo
import com.dalvovel.net.dto.mftc.response.NativeAdData
import com.dalvovel.net.dto.tracker.response.RecordDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface TrekService {
    /**
     * The leading slash makes this path absolute, replacing any path part of the base URL.
     */
    @POST("/api/v2/fetch")
    suspend fun postAd(
        @Body adBo: AdBo
    ): Response<NativeAdData>

    @GET
    suspend fun getClickEvent(
        @Url url: String
    ): Response<RecordDto>

    @GET
    suspend fun getImpressionEvent(
        @Url url: String
    ): Response<RecordDto>

    /**
     * Third-party responses stay as an unparsed ResponseBody rather than RecordDto.
     */
    @GET
    suspend fun getThirdPartyClickEvent(
        @Url url: String
    ): Response<ResponseBody>

    @GET
    suspend fun getThirdPartyImpressionEvent(
        @Url url: String
    ): Response<ResponseBody>

    @GET
    suspend fun getOmJs(
        @Url url: String
    ): Response<ResponseBody>

    @GET
    @Streaming
    suspend fun getImage(
        @Url url: String
    ): Response<ResponseBody>
}
