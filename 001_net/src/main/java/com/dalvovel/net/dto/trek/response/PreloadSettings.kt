/*
 * Serializable settings; delayTime and closeButtonStyle are optional, defaulting to null.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class PreloadSettings(
    val delayTime: Long? = null,
    val closeButtonStyle: String? = null
)
