package com.dalvovel.net.model.repository.trek

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the whole page at [urlString] as UTF-8 text; yields null when anything fails.
 */
internal class TrekRepositoryDownloadHtmlContentFromUrlClosure2(
    private val urlString: String
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? = try {
        val url = URL(urlString)
        url.openStream().use { inputStream ->
            BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use {
                it.readText()
            }
        }
    } catch (e: Exception) {
        null
    }
}
