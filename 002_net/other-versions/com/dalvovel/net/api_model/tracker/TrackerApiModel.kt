/*
 * Sends a tracker report through the repository on an IO thread, then logs on the main thread
 * whether the reply carried a body. It returns the launched Job so callers can wait on it or
 * cancel it. All calls share one scope, which is created on first use.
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrackerApiModel {

    private val TAG = TrackerApiModel::class.java.simpleName

    /**
     * SupervisorJob keeps one failed launch from cancelling the shared scope, so later posts still
     * run.
     */
    private val scope by lazy { CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()) }
    internal val trackerRepository by lazy { TrackerRepository() }

    val onTrackerRecord by lazy { MutableLiveData<Resource<RecordDto>>() }

    fun postTrackerRecord(reportTrackerBo: ReportTrackerBo): Job = scope.launch {
        try {
            val deferred = withContext(Dispatchers.IO) {
                trackerRepository.postTrackerRecord(reportTrackerBo)
            }
            val responseWrapper = deferred.body()
            // A null body is logged as an error and not thrown.
            if (responseWrapper == null) {
                Log.i(TAG, "Tracker record error.")
            } else {
                Log.i(TAG, "Tracker record success.")
            }
        } catch (e: Exception) {
            // Exceptions from the IO call are caught and only logged.
            Log.e(TAG, e.toString())
        }

    }
}
