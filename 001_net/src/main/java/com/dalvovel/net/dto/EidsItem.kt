/*
 * Serializable record pairing a source string with a mutable list of uids for JSON.
 */
package com.dalvovel.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EidsItem(
    @SerialName("uids")
    val uids: MutableList<Uid> = mutableListOf(),
    @SerialName("source")
    val source: String = ""
)
