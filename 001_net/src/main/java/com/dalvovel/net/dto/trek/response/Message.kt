/*
 * Serializable response message; decoding needs action, while url_clc and payload default to null
 * when absent.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val action: String,
    val url_clc: String? = null,
    val payload: Payload?= null
)
