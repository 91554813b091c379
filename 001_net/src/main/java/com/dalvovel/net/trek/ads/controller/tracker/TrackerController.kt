/*
 * Posts tracker records through TrackerRepository and hands each emitted Resource<RecordDto> to
 * the single registered listener; emissions arriving while none is set are dropped. Work runs in
 * scope, by default on the main dispatcher under a SupervisorJob, so a failing post does not
 * cancel the scope.
 */
package com.dalvovel.net.trek.ads.controller.tracker

import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.model.repository.tracker.TrackerRepository
import com.dalvovel.net.network.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class TrackerController constructor(
    private val trackerRepository: TrackerRepository,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
) {
    private val TAG = TrackerController::class.java.simpleName

    private var onTrackerRecordListener: OnTrackerRecordListener? = null

    fun setOnTrackerRecordListener(onTrackerRecordListener: OnTrackerRecordListener) {
        this.onTrackerRecordListener = onTrackerRecordListener
    }

    /**
     * The returned Job completes only when the repository flow ends, because launchIn starts
     * collection as its child.
     */
    fun postTrackerRecord(reportTrackerBo: ReportTrackerBo): Job = scope.launch {
        trackerRepository.postTrackerRecord(reportTrackerBo).onEach { record ->
            onTrackerRecordListener?.onTrackerRecord(record)
        }.launchIn(this)
    }

    interface OnTrackerRecordListener {
        fun onTrackerRecord(resource: Resource<RecordDto>) {}
    }
}
