package com.dalvovel.net.trek.ads

import com.dalvovel.net.awaitMain
import com.dalvovel.net.stubs.TrekStubServer
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Failures the stand-in's usual places don't give: loading before initialize, a 4xx without an
 * errors body (reported to the error service), and no server at all. Own JVM: it initializes the SDK itself.
 */
@RunWith(RobolectricTestRunner::class)
class TrekAdLoaderFailureTest {

    /** Loads an ad for [place] as an app does; the message given to onAdFailedToLoad. */
    private fun failure(place: String): String? {
        // Set from the listener callback; the loop below polls until a message arrives.
        var failed: String? = null
        TrekAdLoader.Builder(RuntimeEnvironment.getApplication(), place).withAdListener(object : TrekAdListener {
            override fun onAdFailedToLoad(message: String) { failed = message }
        }).build().loadAd(TrekAdRequest.Builder().build())
        awaitMain { failed != null }
        return failed
    }

    @Test
    fun loadAdBeforeInitializeOnUnexpectedAnswerAndWithoutServer() {
        val app = RuntimeEnvironment.getApplication()
        val loader = TrekAdLoader.Builder(app, "teapot").build()
        // Before TrekAds.initialize, loadAd throws at once instead of reporting through the
        // listener.
        assertThrows(IllegalArgumentException::class.java) { loader.loadAd(TrekAdRequest.Builder().build()) }

        // In this places file, "teapot" must give a 4xx without an errors body. That is the one
        // failure here that posts to /error.
        val server = TrekStubServer("loading/places.json").start()
        TrekSdkSettingsUtils.setServiceHostUrl(server.url)
        TrekAds.initialize(app, "client-1", object : TrekAds.OnInitializationCompleteListener {
            override fun onInitializationComplete() {}
        }, server.url)

        assertEquals("An unexpected error occurred.", failure("teapot"))
        // The error report can arrive after onAdFailedToLoad, so it is awaited on its own.
        awaitMain { server.requestsTo("/error").isNotEmpty() }
        // single(): one failed load posts exactly one report.
        val report = server.requestsTo("/error").single().json().jsonObject
        assertEquals("teapot", report["request"]!!.jsonObject["placeUid"]!!.jsonPrimitive.content)
        assertTrue(report["requestFullPath"]!!.jsonPrimitive.content.endsWith("/api/v2/fetch"))
        assertTrue(report["error"]!!.jsonPrimitive.content.isNotEmpty())

        server.shutdown()
        // With the server shut down, the same place gives the connection message.
        assertEquals("Couldn't reach server. Check your internet connection.", failure("teapot"))
    }
}
