/*
 * Callbacks, visible only inside the module, for a URL string, the first page load finishing, and
 * clicks.
 */
package com.dalvovel.net.trek.ads.webview

internal interface IDalvovelWebViewListener {
    fun onSendUrlClc(urlClcString: String)
    fun onPageFirstLoadFinished()
    fun onClicked()
}
