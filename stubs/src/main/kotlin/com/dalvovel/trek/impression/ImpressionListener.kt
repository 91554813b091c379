// Stand-in for the maker's impression library com.dalvovel.trek.impression (not on any public registry):
// the callbacks an ImpressionProvider reports to. Every one has an empty default body.
package com.dalvovel.trek.impression

import android.view.View

interface ImpressionListener {

    /** The view stayed at least the requested percent visible for the requested time (once per provider). */
    fun onImpression(view: View) {}

    /** The view's vertical progress through the window: 0.0 top at the window's bottom .. 1.0 bottom past its top. */
    fun onRatio(ratio: Double) {}

    /** The visible fraction of the view, 0.0 .. 1.0. */
    fun onVisibleRangePercent(percent: Double) {}
}
