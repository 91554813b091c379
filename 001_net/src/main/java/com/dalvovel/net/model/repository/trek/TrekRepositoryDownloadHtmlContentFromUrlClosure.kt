/*
 * Downloads a page as UTF-8 text in one blocking read, as a suspend function whose scope argument
 * goes unused; any exception, from a malformed URL to a timeout, returns null.
 */
package com.dalvovel.net.model.repository.trek

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the whole page at [urlString] as UTF-8 text; yields null when anything fails.
 */
internal class TrekRepositoryDownloadHtmlContentFromUrlClosure(
    private val urlString: String
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? = try {
        val urlConnection = URL(urlString).openConnection()
        // Connecting may wait up to 10 s and each read up to 15 s; a timeout ends in null.
        urlConnection.connectTimeout = 10000
        urlConnection.readTimeout = 15000
        urlConnection.getInputStream().use { inputStream ->
            BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use {
                it.readText()
            }
        }
    } catch (e: Exception) {
        null
    }
}
