/*
 * Serializable tracker-response error entry with a numeric code, key and message.
 */
package com.dalvovel.net.dto.tracker.response

import kotlinx.serialization.Serializable

@Serializable
data class Error(
    val code: Int,
    val key: String,
    val message: String,
)
