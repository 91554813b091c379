/*
 * Holds string constants: field keys such as reference, img, lat and lng, two error-message texts
 * (one stating a request range of 2 to 5), the BANNER label and a media view tag.
 */
package com.dalvovel.net.trek

object TrekDataKey {
    const val REFERENCE = "reference"
    const val PUBLISHED_DATE = "publishedDate"
    const val IMG = "img"
    const val AUTHOR = "author"
    const val ADDRESS = "address"
    const val LAT = "lat"
    const val LNG = "lng"
    const val INITIALIZED_INCORRECTLY = "The Trek SDK was initialized incorrectly."
    const val EXCEEDING_THE_NUMBER_OF_REQUEST =
        "Exceeding the number of request. The range number of requests is 2 to 5."
    const val BANNER = "BANNER"
    const val TREK_MEDIA_VIEW_TAG = "TrekMediaView"
}
