package com.dalvovel.net.dto.error.request

import kotlinx.serialization.Serializable

/**
 * Error report of a request: what was sent, what came back and the error
 */
@Serializable
data class ErrorReport<Req, Resp>(
    val request: Req?,
    val response: Resp?,
    val error: String
) {
    var requestFullPath: String = ""
        private set

    fun setRequestFullPath(path: String) {
        requestFullPath = path
    }
}
