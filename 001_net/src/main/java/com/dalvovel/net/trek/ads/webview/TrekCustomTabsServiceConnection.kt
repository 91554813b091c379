/*
 * Keeps the Custom Tabs client and one session from the latest service connection in a singleton,
 * warming the browser on connect and clearing both on disconnect, so readers must handle null.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.ComponentName
import android.util.Log
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

object TrekCustomTabsServiceConnection : CustomTabsServiceConnection() {
    private val TAG = TrekCustomTabsServiceConnection::class.java.simpleName
    const val CHROME_PACKAGE_NAME: String = "com.android.chrome"
    var customTabsClient : CustomTabsClient? = null
        private set
    var customTabsSession : CustomTabsSession? = null
        private set

    override fun onServiceDisconnected(name: ComponentName?) {
        customTabsClient = null
        customTabsSession = null
    }

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        customTabsClient = client
        customTabsClient?.warmup(0)
        // Passing null means this session receives no navigation callbacks.
        customTabsSession = customTabsClient?.newSession(null)
        Log.i(TAG, "CustomTabsService connected.")
    }
}
