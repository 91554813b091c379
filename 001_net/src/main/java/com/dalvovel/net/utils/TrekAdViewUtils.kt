/*
 * Tracks ad view state per native ad in a thread-safe map keyed by unitInstanceId:
 * createViewStateTracker adds a tracker, and destroyAd destroys it and then drops it.
 */
package com.dalvovel.net.utils

import android.util.Log
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import java.util.concurrent.ConcurrentHashMap

object TrekAdViewUtils{
    private val TAG: String = TrekAdViewUtils::class.java.simpleName

    private val concurrentHashMap: ConcurrentHashMap<String, ViewStateTracker> = ConcurrentHashMap()

    fun createViewStateTracker(trekNativeAd: TrekNativeAd): ViewStateTracker {
        val viewStateTracker = ViewStateTracker(trekNativeAd)
        // A second tracker for the same unitInstanceId replaces the first one in the map.
        concurrentHashMap[trekNativeAd.unitInstanceId] = viewStateTracker
        Log.i(TAG, "Current count of viewStateTracker: ${concurrentHashMap.size}")
        return viewStateTracker
    }

    fun destroyAd(trekNativeAd: TrekNativeAd) {
        try {
            // An unknown id makes this call and the removal no-ops; if destroy throws, the entry
            // stays in the map.
            concurrentHashMap[trekNativeAd.unitInstanceId]?.destroy()
            concurrentHashMap.remove(trekNativeAd.unitInstanceId)
            Log.i(TAG, "Destroy ad success. Current count of viewStateTracker: ${concurrentHashMap.size}")
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }

    }
}
