/*
 * Serializable wrapper for a single string under the JSON key "token".
 */
package com.dalvovel.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Uid(
    @SerialName("token")
    val token: String
)
