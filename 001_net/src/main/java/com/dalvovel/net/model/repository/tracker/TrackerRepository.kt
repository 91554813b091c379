/*
 * Posts a tracker record through TrackerService in a cold flow and maps the outcome to one
 * Resource: Success with the response, or Error with the response or a message. No dispatcher is
 * set, so the call runs in the collector's context.
 */
package com.dalvovel.net.model.repository.tracker

import android.util.Log
import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.network.Resource
import com.dalvovel.net.service.tracker.TrackerService
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException
import java.io.IOException

internal class TrackerRepository(
    private val trackerService: TrackerService
) {

    private val TAG = TrackerRepository::class.java.simpleName


    suspend fun postTrackerRecord(reportTrackerBo: ReportTrackerBo) =
        flow<Resource<RecordDto>> {
            // Only HTTP and IO exceptions become Error values; any other exception propagates to
            // the collector.
            try {
                val recordDto = trackerService.postTrackerRecord(reportTrackerBo)
                // A non-null success field marks success; otherwise the first error message in the
                // response is used, falling back to a fixed text when the list is null or empty.
                if (recordDto.success != null) {
                    Log.i(TAG, "Tracker record success.")
                    emit(Resource.Success(recordDto))
                } else {
                    Log.i(TAG, "Tracker record error.")
                    emit(Resource.Error(recordDto, recordDto.errors?.firstOrNull()?.message ?: "Tracker record error."))
                }
            } catch (ex: HttpException) {
                Log.i(TAG, "Tracker record error.")
                emit(Resource.Error(errorMessage = ex.message()))
            } catch (ex: IOException) {
                Log.i(TAG, "Tracker record error.")
                emit(Resource.Error(errorMessage = "Couldn't reach server. Check your internet connection."))
            }
        }
}
