/*
 * Converts milliseconds to whole seconds by truncation, e.g. 2500 gives 2.
 */
package com.dalvovel.net.extension

/**
 * 轉換秒數
 */
fun Long.getDwellSeconds(): Int {
    return (this / 1000).toInt()
}
