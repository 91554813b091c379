/*
 * Open ConstraintLayout base class providing the three usual view constructors, for code and XML
 * inflation, and a protected, initially null impressionProvider for subclasses to assign.
 */
package com.dalvovel.net.trek.ads.base

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvovel.trek.impression.ImpressionProvider

open class TrekBaseView : ConstraintLayout {

    protected var impressionProvider: ImpressionProvider? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
