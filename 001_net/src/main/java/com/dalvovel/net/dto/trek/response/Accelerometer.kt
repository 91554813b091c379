/*
 * Internal serializable response type holding a single enabled flag for the accelerometer.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
internal data class Accelerometer(
    val enabled: Boolean,
)
