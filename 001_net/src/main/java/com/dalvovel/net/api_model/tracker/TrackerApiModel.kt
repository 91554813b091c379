/*
 * Sends a tracker report through the repository and publishes the outcome as a Resource on
 * onTrackerRecord, so observers see either the returned RecordDto or an error message.
 */
package com.dalvovel.net.api_model.tracker

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.model.tracker.repository.TrackerRepository
import com.dalvovel.net.network.Resource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrackerApiModel {
    private val TAG = TrackerApiModel::class.java.simpleName

    val onTrackerRecord: MutableLiveData<Resource<RecordDto>> by lazy { MutableLiveData<Resource<RecordDto>>() }

    internal val trackerRepository: TrackerRepository by lazy { TrackerRepository() }

    /**
     * Main dispatcher makes the onTrackerRecord.value assignments run on the main thread, which
     * MutableLiveData's setter requires.
     */
    private val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main) }

    /**
     * Each call launches its own coroutine and returns its Job, so overlapping calls publish
     * results in whatever order they finish.
     */
    fun postTrackerRecord(reportTrackerBo: ReportTrackerBo) = scope.launch {
        try {
            // Only the repository call moves to IO; execution resumes on Main with its result.
            val response = withContext(Dispatchers.IO) {
                trackerRepository.postTrackerRecord(reportTrackerBo)
            }
            response.body()?.let {
                Log.i(TAG, "Tracker record success.")
                onTrackerRecord.value = Resource.Success(it)
            } ?: run {
                Log.i(TAG, "Tracker record error.")
                onTrackerRecord.value = Resource.Error(errorMessage = "Tracker record error.")
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            onTrackerRecord.value = Resource.Error(errorMessage = e.toString())
        }
    }
}
