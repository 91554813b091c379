/*
 * Serializable model pairing a Long date with a Message; neither field has a default, so decoding
 * needs both.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class CatRunJavascriptInterfaceDto(
    val date: Long,
    val message: Message
)
