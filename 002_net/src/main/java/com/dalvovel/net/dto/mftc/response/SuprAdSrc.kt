/*
 * Ad source settings: frame and popup sizes, placeholder, widget URL and an optional VAST tag.
 */
package com.dalvovel.net.dto.mftc.response

import java.io.Serializable

data class SuprAdSrc(
    val bg_placeholder: String,
    val height: Int,
    val isHasPopupRatio: Boolean,
    val popupHeight: Int,
    val popupWidth: Int,
    val urlInteractivePopups: List<UrlInteractivePopups>? = null,
    val vastTag: String? = null,
    val widget_url: String,
    val width: Int
): Serializable
