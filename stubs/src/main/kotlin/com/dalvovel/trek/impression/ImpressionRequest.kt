// Stand-in for the maker's impression library com.dalvovel.trek.impression (not on any public registry):
// what counts as an impression: at least visibleRangePercent (0..100) of the view visible
// for millisInFuture milliseconds without a break.
package com.dalvovel.trek.impression

class ImpressionRequest {

    private var percent: Int = DEFAULT_VISIBLE_RANGE_PERCENT
    private var millis: Long = DEFAULT_MILLIS_IN_FUTURE

    /** The required visible percent, 0..100. */
    val visibleRangePercent: Int get() = percent

    /** The required continuous visible time in milliseconds. */
    val millisInFuture: Long get() = millis

    /** Sets the required visible percent (clamped to 0..100). */
    fun setVisibleRangePercent(visibleRangePercent: Int): ImpressionRequest {
        percent = visibleRangePercent.coerceIn(0, 100)
        return this
    }

    /** Sets the required continuous visible time (negative counts as 0). */
    fun millisInFuture(millisInFuture: Long): ImpressionRequest {
        millis = millisInFuture.coerceAtLeast(0L)
        return this
    }

    companion object {
        const val DEFAULT_VISIBLE_RANGE_PERCENT = 50
        const val DEFAULT_MILLIS_IN_FUTURE = 1000L
    }
}
