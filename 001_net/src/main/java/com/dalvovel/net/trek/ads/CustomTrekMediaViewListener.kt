/*
 * Video ad end and click callbacks; empty defaults make overriding optional.
 */
package com.dalvovel.net.trek.ads

interface CustomTrekMediaViewListener {
    fun onVideoAdEnded(){}
    fun onVideoAdClick(url:String){}
}
