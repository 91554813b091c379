/*
 * Declares the Retrofit endpoint for posting tracker records. The host comes from whichever
 * Retrofit instance creates it.
 */
package com.dalvovel.net.service.tracker

import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface TrackerService {
    /**
     * Relative path, resolved against the base URL.
     */
    @POST("v2/report/read")
    suspend fun postTrackerRecord(@Body reportTrackerBo: ReportTrackerBo): Response<RecordDto>
}
