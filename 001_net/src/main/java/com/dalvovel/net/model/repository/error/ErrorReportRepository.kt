/*
 * Sends an error report through ErrorReportService inside a cold flow that runs the call on the IO
 * dispatcher when collected; failures are only logged, so collectors see the flow complete without
 * values.
 */
package com.dalvovel.net.model.repository.error

import android.util.Log
import com.dalvovel.net.dto.error.request.ErrorReport
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAdDto
import com.dalvovel.net.service.error.ErrorReportService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.ResponseBody
import retrofit2.HttpException
import java.io.IOException

internal class ErrorReportRepository(private val errorReportService: ErrorReportService) {

    private val TAG = ErrorReportService::class.java.simpleName

    /**
     * Nothing is emitted, so the service result is discarded; HTTP and IO failures are caught
     * inside the block and any other exception by the catch operator.
     */
    suspend fun postError(errorReport: ErrorReport<AdBo, TrekNativeAdDto>) = flow<ResponseBody> {
        try {
            errorReportService.postError(errorReport)
        } catch (ex: HttpException) {
            Log.i(TAG, ex.localizedMessage ?: "Post error report error.")
        } catch (ex: IOException) {
            Log.i(TAG, ex.localizedMessage ?: "Post error report error.")
        }
    }.catch { e ->
        Log.i(TAG, e.localizedMessage ?: "An unexpected error occurred.")
    }.flowOn(Dispatchers.IO)
}
