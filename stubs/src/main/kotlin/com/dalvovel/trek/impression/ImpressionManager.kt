// Stand-in for the maker's impression library com.dalvovel.trek.impression (not on any public registry):
// the entry point: ImpressionManager().with(view) gives the provider that tracks that view.
package com.dalvovel.trek.impression

import android.view.View

class ImpressionManager {

    fun with(view: View): ImpressionProvider = ImpressionProvider(view)
}
