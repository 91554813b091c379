package com.dalvovel.net.extension

import android.view.View
import kotlin.math.roundToInt

/**
 * View Extension
 */

// base on parent container measured width and aspectRatio calculate the view height
fun View.resize(containerMeasuredWidth: Int, aspectRatio: Float?) {
    aspectRatio ?: return
    val measureHeightWithAspectRatio = (containerMeasuredWidth * aspectRatio).roundToInt()
    layoutParams = layoutParams.apply {
        height = measureHeightWithAspectRatio
    }
}

fun View.resize(width: Int, height: Int) {
    if (width == 0 || height == 0) return
    val density: Float = context.resources.displayMetrics.density
    val widthPx = (width * density + 0.5f).toInt()
    val heightPx = (height * density + 0.5f).toInt()
    layoutParams = layoutParams.apply {
        this.width = widthPx
        this.height = heightPx
    }
}
