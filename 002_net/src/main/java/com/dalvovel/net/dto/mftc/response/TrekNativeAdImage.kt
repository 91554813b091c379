/*
 * Native ad image supplied as an optional Uri or Drawable, both defaulting to null.
 */
package com.dalvovel.net.dto.mftc.response

import android.graphics.drawable.Drawable
import android.net.Uri
import java.io.Serializable

data class TrekNativeAdImage(val uri: Uri? = null, val drawable: Drawable? = null): Serializable
