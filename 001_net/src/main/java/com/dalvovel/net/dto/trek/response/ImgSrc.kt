/*
 * Image entry: label and src required, sizes default to 0, and image is transient, never
 * serialized.
 */
package com.dalvovel.net.dto.trek.response

import com.dalvovel.net.dto.mftc.response.TrekNativeAdImage
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class ImgSrc(
    val height: Int = 0,
    val label: String,
    val src: String,
    val width: Int = 0,
) {
    @Transient
    var image = TrekNativeAdImage()
}
