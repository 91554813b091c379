/*
 * Callback notified once a player view's video is ready.
 */
package com.dalvovel.net.trek.ads.vast

interface DalvovelPlayerViewListener {
    fun onVideoReady()
}
