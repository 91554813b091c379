/*
 * Turns a fractional threshold into a whole percent by truncation, e.g. 0.756 gives 75.
 */
package com.dalvovel.net.extension

/**
 * 轉換閥值
 */
fun Double.getDetectPercent(): Int {
    return (this * 100).toInt()
}
