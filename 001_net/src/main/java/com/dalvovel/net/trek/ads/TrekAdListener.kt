package com.dalvovel.net.trek.ads

import com.dalvovel.net.dto.trek.response.TrekNativeAd

/**
 * Every method has an empty default body, so implementers override only the ones they need. loadAd
 * reports through the single-ad callbacks, and loadAds reports through the list callbacks.
 */
interface TrekAdListener {

    /**
     * Called when an ad is load successful.
     */
    fun onAdLoaded(trekNativeAd: TrekNativeAd) {}

    /**
     * Called when an ad is load successful.
     */
    fun onAdsLoaded(trekNativeAds: List<TrekNativeAd>) {}

    /**
     * Called when an ad request failed. [message] gets a human readable explanation of the ad error
     * that occurred to be used for logging.
     */
    fun onAdFailedToLoad(message: String) {}

    /**
     * Called when an ad request failed. [messages] gets a human readable explanation of the ad error
     * that occurred to be used for logging.
     */
    fun onAdsFailedToLoad(messages: List<String>) {}

    /**
     * Called when a click is recorded for an ad.
     */
    fun onAdClicked() {}

    /**
     * Called when an impression is recorded for an ad.
     */
    fun onAdImpression() {}
}
