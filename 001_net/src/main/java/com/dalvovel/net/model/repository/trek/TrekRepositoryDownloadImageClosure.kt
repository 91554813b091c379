/*
 * Turns an http(s) URL into a drawable and stores each freshly decoded bitmap in the SDK cache,
 * keyed by the URL string. It returns null before any network access for a null, empty or non-http
 * URL or a missing application context. Any exception or undecodable stream also yields null.
 */
package com.dalvovel.net.model.repository.trek

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import java.net.URL
import kotlinx.coroutines.CoroutineScope

/**
 * Loads an http(s) image as a drawable, using the SDK's bitmap cache first.
 */
internal class TrekRepositoryDownloadImageClosure(
    private val url: String?
) : suspend (CoroutineScope) -> Drawable? {

    override suspend fun invoke(scope: CoroutineScope): Drawable? {
        return try {
            // The prefix test admits both "http" and "https" schemes.
            if (!url.isNullOrEmpty() && url.startsWith("http")) {
                // The context is needed even for a cache hit, because it is used to build the
                // drawable.
                val context = TrekAds.applicationContext ?: return null

                val cachedBitmap = TrekSdkSettingsUtils.imageCache.get(url)
                if (cachedBitmap != null) {
                    return TrekSdkSettingsUtils.getBitmapDrawable(context, cachedBitmap)
                }

                val urlConnection = URL(url).openConnection()
                urlConnection.connectTimeout = 10000
                urlConnection.readTimeout = 15000
                urlConnection.useCaches = true

                // decodeStream returns null for data that is not an image, which ends the call
                // with null and caches nothing.
                val bitmap = urlConnection.getInputStream().buffered().use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                } ?: return null

                TrekSdkSettingsUtils.setImageCache(url, bitmap)

                return TrekSdkSettingsUtils.getBitmapDrawable(context, bitmap)
            }
            null
        } catch (e: Exception) {
            null
        }
    }
}
