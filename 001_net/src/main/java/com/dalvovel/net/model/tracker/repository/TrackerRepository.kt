/*
 * Posts a tracker record to the tracker service and builds a new Retrofit client on every call,
 * using the configured service URL and the shared JSON settings.
 */
package com.dalvovel.net.model.tracker.repository

import com.dalvovel.net.BuildConfig
import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.tracker.TrackerService
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Response
import retrofit2.Retrofit

class TrackerRepository {

    suspend fun postTrackerRecord(reportTrackerBo: ReportTrackerBo): Response<RecordDto> {
        val contentType = "application/json".toMediaType()
        // The base URL is TRACKER_URL passed through TrekSdkSettingsUtils.getServiceUrl, and
        // bodies are converted as application/json with the shared json instance.
        val retrofit = Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.getServiceUrl(BuildConfig.TRACKER_URL))
            .client(RetrofitBuilder.createOkHttpClient())
            .addConverterFactory(
                TrekSdkSettingsUtils.json.asConverterFactory(
                    contentType
                )
            ).build()
        // The service result is wrapped in Response.success, so the returned Response always
        // reports success; an exception from the service call propagates to the caller instead of
        // becoming an error Response.
        return Response.success(retrofit.create(TrackerService::class.java)
            .postTrackerRecord(reportTrackerBo))
    }
}
