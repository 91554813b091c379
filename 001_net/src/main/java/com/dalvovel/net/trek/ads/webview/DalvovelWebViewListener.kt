/*
 * Callbacks for page load, URL click strings and clicks in a web view.
 */
package com.dalvovel.net.trek.ads.webview

interface DalvovelWebViewListener {
    fun onPageLoaded()
    fun onSendUrlClc(urlClcString: String)
    fun onClicked()
}
