/*
 * Serializable tracker response whose success text and error list may each be absent.
 */
package com.dalvovel.net.dto.tracker.response

import kotlinx.serialization.Serializable

@Serializable
data class RecordDto(
    val success: String?,
    val errors: List<Error>?,
)
