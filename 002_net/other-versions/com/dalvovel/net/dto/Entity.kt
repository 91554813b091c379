/*
 * Holds one entity record: id, title, type, link, mutable category and tag lists, and raw JSON
 * meta.
 */
package com.dalvovel.net.dto

import com.google.gson.JsonObject

data class Entity(
    val id: String,
    val title: String,
    val type: String,
    val url: String,
    val categories: MutableList<String>,
    val tags: MutableList<String>,
    val meta: JsonObject
)
