/*
 * Serializable response holding one required enabled flag, so decoding fails when that field is
 * absent.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class Parallax(
    val enabled: Boolean,
)
