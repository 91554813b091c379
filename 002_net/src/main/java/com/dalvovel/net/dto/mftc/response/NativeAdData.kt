package com.dalvovel.net.dto.mftc.response

/**
 * Wraps a single non-null success field and holds no logic of its own.
 */
data class NativeAdData(
    val success: AdData,
)
