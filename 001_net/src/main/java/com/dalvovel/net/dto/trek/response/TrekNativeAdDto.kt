/*
 * Serializable response wrapper: an optional ad under success, plus optional errors.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class TrekNativeAdDto(
    val success: TrekNativeAd? = null,
    val errors: List<Error>? = null
)
