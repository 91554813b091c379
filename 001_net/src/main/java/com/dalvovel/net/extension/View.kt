/*
 * Sizes ad views from aspect ratios or dp dimensions, fires click tracking for native ads, and
 * estimates how much of a view is on screen. The public resize helpers reassign layoutParams,
 * which requests a layout. The internal ones edit the params in place and call requestLayout
 * themselves.
 */
package com.dalvovel.net.extension

import android.graphics.Rect
import android.util.Log
import android.view.View
import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.trek.ads.TrekAdListener
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import kotlin.math.roundToInt

/**
 * View Extension
 */

// base on parent container measured width and aspectRatio calculate the view height
fun View.resize(containerMeasuredWidth: Int, aspectRatio: Float?) {
    // A null ratio leaves the layout untouched; otherwise height is width times ratio, rounded,
    // e.g. 1080 × 0.5625 = 607.5 → 608.
    aspectRatio ?: return
    val measureHeightWithAspectRatio = (containerMeasuredWidth * aspectRatio).roundToInt()
    layoutParams = layoutParams.apply {
        height = measureHeightWithAspectRatio
    }
}

fun View.resize(width: Int, height: Int) {
    // Inputs are dp, and a zero in either one skips resizing. Adding 0.5 before truncating rounds
    // to the nearest px, e.g. 50 dp at density 2.75 gives 137.5 + 0.5 → 138.
    if (width == 0 || height == 0) return
    val density: Float = context.resources.displayMetrics.density
    val widthPx = (width * density + 0.5f).toInt()
    val heightPx = (height * density + 0.5f).toInt()
    layoutParams = layoutParams.apply {
        this.width = widthPx
        this.height = heightPx
    }
}

internal fun View.reSizeForVastView(width: Int) {
    // 0.5625 is 9/16, so the height follows a 16:9 frame, e.g. width 1080 → 608.
    val height = (width * 0.5625f).roundToInt()
    this.layoutParams.height = height
    this.requestLayout()
}

internal fun View.reSizeForSuprAdView(containerMeasuredWidth: Int, width: Int, height: Int) {
    val scale = this.context.resources.displayMetrics.density
    val heightPx = (height * scale + 0.5f).toInt().toFloat()
    val widthPx = (width * scale + 0.5f).toInt().toFloat()
    // The ratio is taken from the rounded px values and applied to the container width, e.g.
    // 320×50 dp at density 2 gives 100/640 = 0.15625, so 1080 → 169.
    val ratio = heightPx / widthPx
    val h = (containerMeasuredWidth * ratio).roundToInt()
    this.layoutParams.height = h
    this.requestLayout()
}

internal fun View.reSizeForBannerAdView(width: Int, height: Int) {
    val scale = this.context.resources.displayMetrics.density
    val heightPx = (height * scale + 0.5f).toInt()
    val widthPx = (width * scale + 0.5f).toInt()
    // Unlike the other internal helpers, this sets both dimensions to the px size of the dp
    // inputs.
    this.layoutParams.height = heightPx
    this.layoutParams.width = widthPx
    this.requestLayout()
}

internal fun View.nativeAdClickAction(
    trekAdApiModel: TrekAdApiModel?,
    trekAdListener: TrekAdListener?,
    adData: AdData
) {
    // Tracks the click URL, then each third-party URL, then notifies the listener and opens the
    // browser. An exception stops the remaining steps and is only logged. A null api model skips
    // tracking but still notifies and opens.
    try {
        trekAdApiModel?.getClickEvent(adData.url_clc)
        adData.third_party_clc.forEach {
            trekAdApiModel?.getThirdPartyClickEvent(it)
        }
        trekAdListener?.onAdClicked()
        TrekSdkSettingsUtils.openBrowser(context, adData.url_original)
    } catch (e: Exception) {
        Log.e("nativeAdClickAction", e.toString())
    }
}

// TODO: Should write test case in the future to confirm
fun View.getVisibilityPercents(): Int {
    // Assume fully visible until a clipped edge is found
    var percents = 100
    val rect = Rect()
    // When nothing is visible the result is 0. Otherwise each clipped-edge check overwrites
    // percents, so the last match wins, in the order top, bottom, right, left.
    val isVisible = getLocalVisibleRect(rect)
    if (isVisible) {
        val height = measuredHeight
        val width = measuredWidth
        // Integer maths, e.g. height 400 with top 100 gives 300 × 100 / 400 = 75.
        if (viewIsPartiallyHiddenTop(rect)) percents = (height - rect.top) * 100 / height
        if (viewIsPartiallyHiddenBottom(rect, height)) percents = (rect.bottom) * 100 / height
        if (viewIsPartiallyHiddenRight(rect, width)) percents = (rect.right) * 100 / width
        if (viewIsPartiallyHiddenLeft(rect)) percents = (width - rect.left) * 100 / width
    } else {
        percents = 0
    }
    return percents
}

private fun viewIsPartiallyHiddenBottom(rect: Rect, height: Int): Boolean {
    // The bottom counts as clipped only when at least 1 px shows and the rect ends before the
    // measured height.
    return 1 <= rect.bottom && rect.bottom < height
}

private fun viewIsPartiallyHiddenTop(rect: Rect): Boolean {
    return rect.top > 0
}

private fun viewIsPartiallyHiddenRight(rect: Rect, width: Int): Boolean {
    return 1 <= rect.right && rect.right < width
}

private fun viewIsPartiallyHiddenLeft(rect: Rect): Boolean {
    return rect.left > 0
}
