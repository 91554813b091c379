/*
 * Declares a Retrofit GET endpoint for a UID2 token, filling the path segment and passing the hash
 * value and type as query parameters.
 */
package com.dalvovel.net.service.uid2

import com.dalvovel.net.dto.trek.response.Uid2Dto

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface Uid2Service {
    @GET("/api/uid2/token/{path}")
    suspend fun getUid2Identity(
        @Path(value = "path") path: String,
        @Query("hashValue") hashValue: String,
        @Query("hashType") hashType: String
    ): Uid2Dto
}
