/*
 * Sends ad error reports in the background by launching a coroutine that collects the repository's
 * posting flow and ignores what it emits.
 */
package com.dalvovel.net.controller.error

import com.dalvovel.net.dto.error.request.ErrorReport
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAdDto
import com.dalvovel.net.model.repository.error.ErrorReportRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class ErrorReportController(
    private val errorReportRepository: ErrorReportRepository
) {
    private val TAG = ErrorReportController::class.java.simpleName

    /**
     * Built on the first postError call; the SupervisorJob keeps one failed report from cancelling
     * the scope or later reports.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.Main + SupervisorJob())
    }

    /**
     * Returns the launched Job at once, and that Job finishes only after the child collection
     * started by launchIn.
     */
    fun postError(
        errorReport: ErrorReport<AdBo, TrekNativeAdDto>
    ) = scope.launch {
        // The response body is not used; the flow is only collected to send the report.
        errorReportRepository.postError(errorReport)
            .onEach { }
            .launchIn(this)
    }
}
