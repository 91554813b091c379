/*
 * Keeps process-wide SDK settings in one singleton: the client id, the API URL, an optional host
 * that replaces other service hosts, the default WebView user agent, and two in-memory LRU caches.
 * Callers set these values at startup, and getServiceUrl reads the host override each time a URL
 * is built. initImageCache and initUnitInstanceIdCache must run before their caches are read or
 * written, because both are lateinit. openBrowser opens a URL in Chrome and otherwise in any
 * viewer.
 */
package com.dalvovel.net.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.LruCache
import android.webkit.WebSettings
import com.dalvovel.net.extension.memoryCacheSizeBytes
import com.dalvovel.net.trek.ads.webview.TrekCustomTabsServiceConnection
import java.net.URI
import kotlinx.serialization.json.Json

object TrekSdkSettingsUtils {
    private var clientId = ""
    private var trekApiUrl = ""
    private var serviceHostUrl = ""
    val json = Json { ignoreUnknownKeys = true }
    var defaultUserAgent = ""
        private set
    lateinit var imageCache : LruCache<String, Bitmap>
        private set
    lateinit var unitInstanceIdCache : LruCache<String, String>
        private set

    const val SDK_VERSION = "4.4.5"

    const val OS = "android"

/**
 * set client id
 */
    fun setClientId (clientId :String?) {
        // A null id is stored as an empty string, so getClientId never returns null.
        this.clientId = clientId ?: ""
    }

    /**
     * get client id
     */
    fun getClientId ():String {
        return  this.clientId
    }

    fun setTrekApiUrl (trekApiUrl: String) {
        this.trekApiUrl = trekApiUrl
    }

    fun getTrekApiUrl (): String {
        return this.trekApiUrl
    }

    /**
     * set the scheme and host that replace those of the SDK's other services
     * (EIDs, error report, tracker, OM script, 4.4.5 API); empty keeps their own hosts
     */
    fun setServiceHostUrl (serviceHostUrl: String) {
        this.serviceHostUrl = serviceHostUrl
    }

    /**
     * Keeps only the raw path and query of url and puts them after the override host. The url's
     * own scheme, host, port and fragment are dropped. For example, host "H/" with path "/p" and
     * query "q=1" gives "H/p?q=1". A malformed url makes URI throw URISyntaxException.
     */
    fun getServiceUrl (url: String): String {
        if (serviceHostUrl.isEmpty()) return url
        val uri = URI(url)
        return serviceHostUrl.trimEnd('/') + (uri.rawPath ?: "") + (uri.rawQuery?.let { "?$it" } ?: "")
    }

    fun setDefaultUserAgent (context: Context) {
        defaultUserAgent = WebSettings.getDefaultUserAgent(context)
    }

    fun getBitmapDrawable (context: Context, bitmap: Bitmap): BitmapDrawable {
        return BitmapDrawable(context.resources, bitmap)
    }

    fun initImageCache (context: Context){
        val maxSize = context.memoryCacheSizeBytes()
        imageCache = object : LruCache<String, Bitmap>(maxSize){
            // Each entry is weighed in bytes as rowBytes times height, so 100 rows of 400 bytes
            // count 40000. A null value counts as the whole budget.
            override fun sizeOf(key: String?, value: Bitmap?): Int {
                return value?.let {
                    (value.rowBytes * value.height)
                } ?: run {
                    context.memoryCacheSizeBytes()
                }
            }
        }
    }

    fun initUnitInstanceIdCache (context: Context) {
        val maxSize = context.memoryCacheSizeBytes()
        // With the default sizeOf each entry counts as 1, so maxSize here caps the number of
        // entries, not bytes.
        unitInstanceIdCache = LruCache(maxSize)
    }

    fun setImageCache (urlKey: String, bitmap:Bitmap?) {
        // Null bitmaps are skipped. A second put with the same key replaces the earlier bitmap.
        bitmap?.let { imageCache.put(urlKey, it) }
    }

    fun setUnitInstanceIdCache (unitInstanceId:String) {
        // The key and the value are the same id, so the cache works as a bounded recency set.
        unitInstanceIdCache.put(unitInstanceId, unitInstanceId)
    }


    fun openBrowser(context: Context,url: String) {
        try {
            val httpIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK lets a non-Activity context start the activity.
            httpIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // If Chrome is missing, the explicit component makes startActivity throw, and the
            // catch block handles that. An exception from the second launch goes up to the caller.
            httpIntent.setClassName(TrekCustomTabsServiceConnection.CHROME_PACKAGE_NAME, "com.google.android.apps.chrome.Main")
            context.startActivity(httpIntent)
        } catch (exception: Exception) {
            // Chrome not available: fall back to any browser
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(browserIntent)
        }
    }


}
