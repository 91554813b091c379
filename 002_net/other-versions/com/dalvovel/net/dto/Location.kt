/*
 * Holds a place's address, coordinates, links and raw JSON meta.
 */
package com.dalvovel.net.dto

import com.google.gson.JsonObject

/**
 * Every field has a default; categories defaults to one empty string, not an empty list.
 */
data class Location(
    val address: String = "",
    val categories: List<String> = listOf(""),
    val id: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val meta: JsonObject = JsonObject(),
    val title: String = "",
    val url: String = ""
)
