/*
 * Serializable response payload with a URL, optional events and preload URLs.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

/**
 * A missing url decodes to empty string, other missing fields to null.
 */
@Serializable
data class Payload(
    val url: String? = "",
    val events: Events? = null,
    val preloadUrls: List<String>? = null
)
