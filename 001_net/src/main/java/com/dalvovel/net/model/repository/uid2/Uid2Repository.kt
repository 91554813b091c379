/*
 * Fetches a UID2 identity through the service and wraps the outcome in a cold flow of Resource
 * values. Each collection makes one service call and emits a Success or an Error. HTTP failures,
 * network failures and any other exception each map to their own error message. The work runs on
 * the IO dispatcher.
 */
package com.dalvovel.net.model.repository.uid2

import android.util.Log

import com.dalvovel.net.dto.trek.response.Errors
import com.dalvovel.net.dto.trek.response.Uid2Dto
import com.dalvovel.net.dto.trek.response.Uid2Identity
import com.dalvovel.net.network.Resource
import com.dalvovel.net.service.uid2.Uid2Service
import com.dalvovel.net.utils.TrekSdkSettingsUtils

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import retrofit2.HttpException

internal class Uid2Repository(private val uid2Service: Uid2Service) {
    private val TAG = Uid2Repository::class.java.simpleName

    suspend fun getUid2Identity(
        path: String,
        hashValue: String,
        hashType: String
    ): Flow<Resource<Uid2Identity>> {
        return flow {
            try {
                val uid2 = uid2Service.getUid2Identity(
                    path,
                    hashValue,
                    hashType,
                )
                // A response without a success payload is emitted as an error, not as a null
                // success.
                if (uid2.success != null) {
                    emit(Resource.Success(uid2.success))
                } else {
                    emit(Resource.Error(errorMessage = "response null."))
                }
            } catch (it: HttpException) {
                // Prefer the first message from the server's error body
                val errorBody = it.response()?.errorBody()?.string()
                // A null error body falls back to the generic text. If decoding fails or the
                // errors list is empty, the exception leaves this block and the catch operator
                // below handles it.
                val message = errorBody?.let {
                    val parse = TrekSdkSettingsUtils.json.decodeFromString<Errors>(it)
                    parse.errors[0].message
                } ?: "An unexpected error occurred"
                emit(Resource.Error(errorMessage = message))
            } catch (it: IOException) {
                emit(Resource.Error(errorMessage = "Couldn't reach server. Check your internet connection."))
            }
        }.catch {
            // Handles any other exception thrown upstream by logging it and then emitting a
            // generic error. flowOn moves the upstream work, including the service call, onto the
            // IO dispatcher.
            Log.i(TAG, it.localizedMessage ?: "get uid2 identity error.")
            emit(Resource.Error(errorMessage = "An unexpected error occurred."))
        }.flowOn(Dispatchers.IO)
    }
}
