/*
 * Optional key and URL pair for an interactive popup, usable with kotlinx.serialization and Java
 * serialization.
 */
package com.dalvovel.net.dto.mftc.response

import kotlinx.serialization.Serializable

@Serializable
data class UrlInteractivePopups(
    val key: String? = null,
    val url: String? = null,
): java.io.Serializable
