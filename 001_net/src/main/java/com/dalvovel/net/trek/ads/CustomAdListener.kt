/*
 * Adds a URL click callback, empty by default, to TrekAdListener.
 */
package com.dalvovel.net.trek.ads

interface CustomAdListener : TrekAdListener{
    fun onCustomClicked(url:String){}
}
