/*
 * Serializable record holding an entity's id, title, type, url, categories, tags and meta.
 */
package com.dalvovel.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class Entity(
    val id: String,
    val title: String,
    val type: String,
    val url: String,
    val categories: List<String>,
    val tags: List<String>,
    val meta: TrekJsonObject,
)
