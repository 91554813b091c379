package com.dalvovel.net.dto.mftc.response

import java.io.Serializable

data class UrlInteractivePopups(
    val key: String? = null,
    val url: String? = null,
): Serializable
