/*
 * A closed set of action kinds in which each object's value is exactly its own name, with UNKNOWN
 * as its own entry.
 */
package com.dalvovel.net.trek.ads.webview

sealed class CatRunActionType(val value: String) {
    object POPUP : CatRunActionType("POPUP")
    object CLOSE : CatRunActionType("CLOSE")
    object OPEN_EXTERNAL_BROWSER : CatRunActionType("OPEN_EXTERNAL_BROWSER")
    object LOADED : CatRunActionType("LOADED")
    object CLICK : CatRunActionType("CLICK")
    object UNKNOWN : CatRunActionType("UNKNOWN")
}
