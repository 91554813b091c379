package com.dalvovel.net.dto.mftc.response

import java.io.Serializable

/**
 * Image entry with a label, a source string, and integer width and height, made Serializable for
 * Java serialization.
 */
data class Img(
    val height: Int,
    val label: String,
    val src: String,
    val width: Int,
) : Serializable
