/*
 * Wraps the two service calls in cold flows that emit a Success holding the call's result or an
 * Error holding a user-facing message, so callers never see an exception. HTTP errors take their
 * message from the server's JSON error body. Network failures get a connection message. Anything
 * else gets a generic message. The service call and the parsing run on the IO dispatcher.
 */
package com.dalvovel.net.model.repository.eids

import android.util.Log
import com.dalvovel.net.dto.eids.request.EidsGenerationRequestBody
import com.dalvovel.net.dto.eids.request.EidsRefreshRequestBody
import com.dalvovel.net.dto.eids.response.EidsRefreshResponse
import com.dalvovel.net.dto.eids.response.UserEids
import com.dalvovel.net.dto.trek.response.Errors
import com.dalvovel.net.network.Resource
import com.dalvovel.net.service.eids.EidsService
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.serializer
import retrofit2.HttpException

internal class EidsRepository(private val eidsService: EidsService) {
    private val TAG = EidsRepository::class.java.simpleName

    suspend fun generate(
        request: EidsGenerationRequestBody
    ): Flow<Resource<ArrayList<UserEids>>> = flow {
        try {
            emit(Resource.Success(eidsService.generate(request)))
        } catch (e: HttpException) {
            // Decodes the error body as Errors and uses the first entry's message. The generic
            // text is used when there is no response or body, or when that message is null.
            val errorMessage = e.response()?.errorBody()?.let { errorBody ->
                val errorResponse = TrekSdkSettingsUtils.json
                    .decodeFromString<Errors>(errorBody.string())
                // An empty errors list makes get(0) throw here, and so does malformed JSON; either
                // escapes to the catch operator below.
                errorResponse.errors.get(0).message ?: "An unexpected error occurred"
            } ?: "An unexpected error occurred"

            emit(Resource.Error(errorMessage = errorMessage))
        } catch (e: IOException) {
            // IOException covers transport failures such as no connection or socket timeouts.
            emit(Resource.Error(errorMessage = "Couldn't reach server. Check your internet connection."))
        }
    }.catch {
        // This handles every other upstream exception, including decode failures from the
        // HttpException branch.
        Log.i(TAG, it.localizedMessage ?: "request ad error.")
        emit(Resource.Error(errorMessage = "An unexpected error occurred."))
    }.flowOn(Dispatchers.IO)

    /**
     * Uses the same success and error mapping as generate, applied to the refresh call.
     */
    suspend fun refresh(
        request: EidsRefreshRequestBody
    ): Flow<Resource<EidsRefreshResponse>> = flow {
        try {
            emit(Resource.Success(eidsService.refresh(request)))
        } catch (e: HttpException) {
            val errorMessage = e.response()?.errorBody()?.let { errorBody ->
                val errorResponse = TrekSdkSettingsUtils.json
                    .decodeFromString<Errors>(errorBody.string())
                errorResponse.errors.get(0).message ?: "An unexpected error occurred"
            } ?: "An unexpected error occurred"

            emit(Resource.Error(errorMessage = errorMessage))
        } catch (e: IOException) {
            emit(Resource.Error(errorMessage = "Couldn't reach server. Check your internet connection."))
        }
    }.catch {
        Log.i(TAG, it.localizedMessage ?: "request ad error.")
        emit(Resource.Error(errorMessage = "An unexpected error occurred."))
    }.flowOn(Dispatchers.IO)
}
