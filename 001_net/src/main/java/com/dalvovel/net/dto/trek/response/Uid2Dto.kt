/*
 * Internal serializable response wrapper with an optional Uid2Identity under success.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
internal data class Uid2Dto(
    val success: Uid2Identity? = null
)
