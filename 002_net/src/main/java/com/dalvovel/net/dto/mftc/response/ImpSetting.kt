package com.dalvovel.net.dto.mftc.response

import java.io.Serializable

/**
 * Pairs a Double detection percentage with a Long refresh interval in milliseconds, and is
 * Serializable.
 */
data class ImpSetting(
    val impDetectPercent: Double,
    val impRefreshMillis: Long,
) : Serializable
