package com.dalvovel.net.trek.ads.webview

internal interface IDalvovelWebViewListener {
    fun onSendUrlClc(urlClcString: String): Unit
    fun onPageFirstLoadFinished(): Unit
    fun onClicked(): Unit
}
