/*
 * Shared string keys naming trek data fields.
 */
package com.dalvovel.net.trek

/**
 * Constant keys for trek data fields
 */
object TrekDataKey {
    const val REFERENCE = "reference"
    const val PUBLISHED_DATE = "publishedDate"
    const val IMG = "img"
    const val AUTHOR = "author"
    const val ADDRESS = "address"
    const val LAT = "lat"
    const val LNG = "lng"
    /**
     * Unlike the other keys, this value is upper case, matching its name.
     */
    const val BANNER = "BANNER"
}
