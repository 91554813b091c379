/*
 * Declares the eids generate and refresh POST calls. Each leading-slash path resolves against the
 * base URL's host root, and non-2xx replies throw HttpException.
 */
package com.dalvovel.net.service.eids

import com.dalvovel.net.dto.eids.request.EidsGenerationRequestBody
import com.dalvovel.net.dto.eids.request.EidsRefreshRequestBody
import com.dalvovel.net.dto.eids.response.EidsRefreshResponse
import com.dalvovel.net.dto.eids.response.UserEids
import retrofit2.http.Body
import retrofit2.http.POST

internal interface EidsService {
    @POST("/api/v1.0/eids/generate")
    suspend fun generate(@Body request: EidsGenerationRequestBody): ArrayList<UserEids>

    @POST("/api/v1.0/eids/refresh")
    suspend fun refresh(@Body request: EidsRefreshRequestBody): EidsRefreshResponse
}
