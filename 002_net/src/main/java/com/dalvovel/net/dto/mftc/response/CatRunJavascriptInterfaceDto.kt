/*
 * Pairs a Long date value with a Message and holds no logic of its own.
 */
package com.dalvovel.net.dto.mftc.response

data class CatRunJavascriptInterfaceDto(
    val date: Long,
    val message: Message
)
