/*
 * Serializable impression settings: a detect percent and refresh millis, both required.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class ImpressionSetting(
    val impDetectPercent: Double,
    val impRefreshMillis: Long,
)
