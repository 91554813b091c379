/*
 * Keeps one NativeAdViewController per ad unitInstanceId in a concurrent map. registerAdView first
 * destroys any earlier controller for the same id, then creates and registers a new one. destroy
 * and destroyAll release controllers and remove them.
 */
package com.dalvovel.net.trek.ads.ad_view_binding

import android.view.View
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.trek.ads.TrekMediaView
import java.util.concurrent.ConcurrentHashMap

object TrekAdViewBinder {
    private val concurrentHashMap = ConcurrentHashMap<String, NativeAdViewController>()

    fun registerAdView(
        containerView: View,
        trekMediaView: TrekMediaView? = null,
        trekNativeAd: TrekNativeAd
    ): NativeAdViewController {
        // An earlier controller for this unitInstanceId is destroyed first, so two controllers
        // never stay stored for one ad.
        destroy(trekNativeAd)
        return NativeAdViewController(containerView.context)
            .also {
                trekMediaView?.also { mediaView ->
                    it.setTrekMediaView(mediaView)
                }
                it.setTrekNativeAd(trekNativeAd)
                it.registeredContainerView(containerView)
                // The controller is stored only after registration, replacing nothing because the
                // old entry was already removed.
                concurrentHashMap[trekNativeAd.unitInstanceId] = it
            }
    }

    fun destroy(trekNativeAd: TrekNativeAd) {
        val id = trekNativeAd.unitInstanceId
        concurrentHashMap.remove(id)?.destroy()
    }

    fun destroyAll() {
        concurrentHashMap.forEach {
            it.value.destroy()
        }
        concurrentHashMap.clear()
    }
}
