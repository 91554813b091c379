package com.dalvovel.net.extension

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.utils.TrekSdkSettingsUtils

/**
 * Default ImageView with the AspectRatio set to parent layout and the FIT type set to fit xy
 */
fun ImageView.setImage(trekNativeAd: TrekNativeAd) {
    // This replaces any existing params, so the view must sit in a ConstraintLayout, where it is
    // pinned to all four parent edges.
    layoutParams = ConstraintLayout.LayoutParams(
        ConstraintLayout.LayoutParams.MATCH_PARENT,
        ConstraintLayout.LayoutParams.MATCH_PARENT
    ).apply {
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    }

    this.visibility = ImageView.VISIBLE
    this.alpha = 1.0f
    // FIT_XY stretches to fill and ignores the image aspect ratio.
    this.scaleType = ImageView.ScaleType.FIT_XY

    // show the placeholder on image view
    val backgroundHolderCache: Bitmap? =
        TrekSdkSettingsUtils.imageCache[trekNativeAd.mediaSrc.backgroundPlaceHolder]
    // The placeholder is only applied if already cached, otherwise the background stays unchanged.
    backgroundHolderCache?.let {
        this.background = BitmapDrawable(this.resources, it)
    }

    // perform default click action
    trekNativeAd.setNativeAdClickAction(this)
}
