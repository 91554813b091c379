package com.dalvovel.net.dto.tracker.response

data class RecordDto(
    val success: String?,
    val errors: List<Error>?,
)
