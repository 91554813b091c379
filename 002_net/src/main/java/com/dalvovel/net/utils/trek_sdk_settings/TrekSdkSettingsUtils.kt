package com.dalvovel.net.utils.trek_sdk_settings

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.LruCache
import com.dalvovel.net.extension.memoryCacheSizeBytes

object TrekSdkSettingsUtils {
    private var clientId = ""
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
        this.clientId = clientId ?: ""
    }

    /**
     * get client id
     */
    fun getClientId ():String {
        return  this.clientId
    }

    fun initImageCache (context: Context){
        val maxSize = context.memoryCacheSizeBytes()
        imageCache = object : LruCache<String, Bitmap>(maxSize){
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
        unitInstanceIdCache = LruCache(maxSize)
    }

    fun setImageCache (urlKey: String, bitmap:Bitmap?) {
        imageCache.put(urlKey, bitmap)
    }

    fun setUnitInstanceIdCache (unitInstanceId:String) {
        unitInstanceIdCache.put(unitInstanceId, unitInstanceId)
    }


    fun openBrowser(context: Context,url: String) {
        try {
            val httpIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            httpIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            httpIntent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main")
            context.startActivity(httpIntent)
        } catch (exception: Exception) {
            // Chrome not available: fall back to any browser
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(browserIntent)
        }
    }


}
