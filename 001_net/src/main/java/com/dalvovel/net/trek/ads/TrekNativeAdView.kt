/*
 * Binds one native ad to this view and tracks its view state. setNativeAd releases any earlier ad,
 * builds a ViewStateTracker for the new ad through TrekAdViewUtils, adds the friendly obstruction
 * views, and launches the tracker on this view and the stored media view. setTrekMediaView
 * therefore has to be called before setNativeAd, or the tracker is launched with a null media
 * view. resume and pause only forward to the tracker.
 */
package com.dalvovel.net.trek.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.trek.ads.base.TrekBaseView
import com.dalvovel.net.utils.TrekAdViewUtils
import com.dalvovel.net.utils.ViewStateTracker

class TrekNativeAdView : TrekBaseView {

    private val TAG = TrekNativeAdView::class.java.simpleName

    private var trekMediaView: TrekMediaView? = null

    private var trekNativeAd: TrekNativeAd? = null

    private var viewStateTracker: ViewStateTracker? = null

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

    fun setTrekMediaView(trekMediaView: TrekMediaView?) {
        this.trekMediaView = trekMediaView
    }

    /**
     * The friendly obstruction views default to an empty list, so callers without overlays can
     * omit them.
     */
    fun setNativeAd(trekNativeAd: TrekNativeAd, friendlyObstructionViews: List<View> = listOf()) {
        destroy()

        this.trekNativeAd = trekNativeAd

        viewStateTracker = TrekAdViewUtils.createViewStateTracker(trekNativeAd).apply {
            friendlyObstructionViews.forEach { view ->
                addFriendlyObstruction(view)
            }

            launchViewStateTracker(this@TrekNativeAdView, trekMediaView)
        }
    }

    fun resume() {
        viewStateTracker?.resume()
    }

    fun pause() {
        viewStateTracker?.pause()
    }

    /**
     * Does nothing until setNativeAd has stored an ad; afterwards the tracker is cleared, but the
     * ad reference stays.
     */
    fun destroy() {
        trekNativeAd?.let { trekNativeAd ->
            TrekAdViewUtils.destroyAd(trekNativeAd)
            viewStateTracker?.destroy()
            viewStateTracker = null
        }
    }
}
