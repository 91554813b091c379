/*
 * Describes content by category, URL and title, with free-form JSON metadata.
 */
package com.dalvovel.net.dto.mftc.request

import com.google.gson.JsonObject

data class Payload(
    val category: String,
    val contentUrl: String,
    val contentTitle: String,
    val meta: JsonObject,
)
