/*
 * Holds an error's numeric code, its key and its readable message.
 */
package com.dalvovel.net.dto

data class Error(
    val code: Int,
    val key: String,
    val message: String
)
