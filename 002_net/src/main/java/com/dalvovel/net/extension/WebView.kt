/*
 * Builds an ImageView that shows a cached placeholder bitmap for an ad displayed in a WebView, and
 * gives both views one shared, centered layout-params object. Sizing is deferred with post, and
 * the ad type picks the path: banner sizing uses the ad's own width and height, while any other
 * type also uses the WebView's measured width. The holder sets itself to GONE when its animation
 * ends. A click passes the ad model, listener and data on to nativeAdClickAction.
 */
package com.dalvovel.net.extension

import android.animation.Animator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout

import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.trek.TrekDataKey
import com.dalvovel.net.trek.ads.TrekAdListener
import com.dalvovel.net.utils.TrekSdkSettingsUtils

fun WebView.getBackgroundHolder(
    trekAdApiModel: TrekAdApiModel?,
    trekAdListener: TrekAdListener?,
    adData: AdData
): ImageView {
    val backgroundHolder = ImageView(context)
    val backgroundHolderCache =
        TrekSdkSettingsUtils.imageCache.get(adData.suprAdSrc.bg_placeholder)
    backgroundHolder.setImageBitmap(backgroundHolderCache)

    val lp = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    lp.gravity = Gravity.CENTER
    // The same params object is assigned to both views, so any later change to it affects both.
    this.layoutParams = lp
    backgroundHolder.layoutParams = lp
    backgroundHolder.scaleType = ImageView.ScaleType.FIT_XY
    // Posting defers this until after a layout pass, so measuredWidth is not read before the
    // WebView has been measured.
    backgroundHolder.post {
        when (adData.adType) {
            TrekDataKey.BANNER -> backgroundHolder.reSizeForBannerAdView(
                adData.suprAdSrc.width,
                adData.suprAdSrc.height
            )
            else -> backgroundHolder.reSizeForSuprAdView(
                this.measuredWidth,
                adData.suprAdSrc.width,
                adData.suprAdSrc.height
            )
        }
    }

    // Only onAnimationEnd acts, so any animation later run on the holder removes it from layout
    // when it finishes.
    backgroundHolder.animate().setListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator?) {
        }

        override fun onAnimationEnd(animator: Animator?) {
            backgroundHolder.visibility = View.GONE
        }

        override fun onAnimationCancel(animator: Animator?) {
        }

        override fun onAnimationRepeat(animator: Animator?) {
        }

    })

    backgroundHolder.setOnClickListener {
        it.nativeAdClickAction(trekAdApiModel, trekAdListener, adData)
    }

    return backgroundHolder
}
