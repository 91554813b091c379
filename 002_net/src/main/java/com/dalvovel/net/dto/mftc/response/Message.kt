package com.dalvovel.net.dto.mftc.response

/**
 * Carries a required action string; the click URL and the payload are nullable, so callers must
 * handle their absence.
 */
data class Message(
    val action: String,
    val url_clc: String?,
    val payload: Payload?,
)
