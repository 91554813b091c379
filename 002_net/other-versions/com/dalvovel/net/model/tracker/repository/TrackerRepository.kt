/*
 * Posts a tracker record to the bb8 host. Each call builds a fresh Retrofit instance with Gson
 * conversion and the OkHttp client from RetrofitBuilder, then sends the record through
 * TrackerService.
 */
package com.dalvovel.net.model.tracker.repository

import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.tracker.TrackerService
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TrackerRepository {
    suspend fun postTrackerRecord(reportTrackerBo: ReportTrackerBo): Response<RecordDto> {
        // A new Retrofit and OkHttp client are built on every call, so nothing is reused between
        // calls.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://bb8.dalvovel.net") // Set the base URL
            .client(RetrofitBuilder.createOkHttpClient()) // Set the OkHttpClient
            .addConverterFactory(GsonConverterFactory.create()) // Add a converter factory for JSON, optional
            .build()

        // The raw Response is returned, so callers check isSuccessful themselves. The client's
        // RedirectInterceptor throws IOException for codes 500..900.
        return retrofit.create(TrackerService::class.java)
                .postTrackerRecord(reportTrackerBo)
    }
}
