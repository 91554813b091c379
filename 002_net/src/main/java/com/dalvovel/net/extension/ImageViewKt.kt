/*
 * Prepares an ImageView as an ad placeholder: it shows the cached background bitmap, resizes
 * itself by ad type once laid out, forwards clicks to the ad click action, and hides itself when
 * its animation ends.
 */
package com.dalvovel.net.extension

import android.animation.Animator
import android.view.View
import android.widget.ImageView

import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.trek.TrekDataKey
import com.dalvovel.net.trek.ads.TrekAdListener
import com.dalvovel.net.utils.TrekSdkSettingsUtils

/**
 * 顯示快取的背景佔位圖、依廣告類型調整尺寸、設定點擊事件，動畫結束後隱藏
 */
fun ImageView.setBackgroundHolder(
    trekAdApiModel: TrekAdApiModel?,
    trekAdListener: TrekAdListener?,
    adData: AdData
) {
    // Clearing the image and resetting visibility and alpha lets a reused view start fully shown.
    this.setImageDrawable(null)
    this.visibility = View.VISIBLE
    this.alpha = 1f
    this.setImageBitmap(TrekSdkSettingsUtils.imageCache[adData.suprAdSrc.bg_placeholder])
    // Deferred until after layout so measuredWidth is set for the non-banner sizing.
    post {
        if (adData.adType == TrekDataKey.BANNER){
            this.reSizeForBannerAdView(adData.suprAdSrc.width, adData.suprAdSrc.height)
        }else{
            this.reSizeForSuprAdView(measuredWidth, adData.suprAdSrc.width, adData.suprAdSrc.height)
        }
    }

    this.setOnClickListener { view ->
        view.nativeAdClickAction(trekAdApiModel, trekAdListener, adData)
    }

    // Only the listener is attached here; the view becomes GONE when an animation run on it ends.
    this.animate()
        .setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                this@setBackgroundHolder.visibility = View.GONE
            }
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })
}
