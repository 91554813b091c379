package com.dalvovel.net.trek

import android.content.Context
import com.dalvovel.net.trek.ads.TrekAd
import com.dalvovel.net.trek.tracker.Tracker

/**
 * Dalvovel services
 *
 */
class DalvovelService {

    /**
     * Create tracker service
     */
    fun createTrackerService(context: Context)= Tracker(context)

    /**
     * Create trek ad service
     */
    fun createTrekAdService(context: Context) = TrekAd(context)
}
