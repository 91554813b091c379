/*
 * Single error entry made of an integer code, a string key and a message.
 */
package com.dalvovel.net.dto.mftc.response

data class Error(
    val code: Int,
    val key: String,
    val message: String,
)
