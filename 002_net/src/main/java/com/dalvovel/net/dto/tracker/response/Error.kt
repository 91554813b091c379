package com.dalvovel.net.dto.tracker.response

data class Error(
    val code: Int,
    val key: String,
    val message: String,
)
