package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
internal data class TrekUid2Dto(
    val success: TrekUid2Identity? = null
)
