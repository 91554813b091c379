/*
 * Robolectric tests that load ads through TrekAdLoader as an app would, against the stub server
 * that initializeSdk returns, and check both what the listener receives and what the server
 * recorded. load pairs a fresh loader with a LoadResult, calls loadAd or loadAds, and polls the
 * main thread until one callback field is set. server() clears the recorded requests first, so
 * counts and single() cover only the running test.
 */
package com.dalvovel.net.trek.ads

import android.os.Build
import com.dalvovel.net.awaitMain
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.initializeSdk
import com.dalvovel.net.utils.EidsUtils
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrekAdLoaderTest {

    /** Records what a [TrekAdLoader] hands to its listener. */
    private class LoadResult : TrekAdListener {
        /**
         * Each of the four fields is set by exactly one callback, and load stops waiting once any
         * is non-null, so the other three usually stay null.
         */
        var ad: TrekNativeAd? = null
        var ads: List<TrekNativeAd>? = null
        var failed: String? = null
        var allFailed: List<String>? = null
        override fun onAdLoaded(trekNativeAd: TrekNativeAd) { ad = trekNativeAd }
        override fun onAdsLoaded(trekNativeAds: List<TrekNativeAd>) { ads = trekNativeAds }
        override fun onAdFailedToLoad(message: String) { failed = message }
        override fun onAdsFailedToLoad(messages: List<String>) { allFailed = messages }
    }

    /** Loads [n] ads (1: loadAd) for [place] as an app does and waits for the listener. */
    private fun load(place: String, n: Int = 1): LoadResult {
        val result = LoadResult()
        val loader = TrekAdLoader.Builder(RuntimeEnvironment.getApplication(), place).withAdListener(result).build()
        val request = TrekAdRequest.Builder().setCategory("news").setContentUrl("https://app.example/a").setContentTitle("A").build()
        // An n of 1 goes through the single-ad path (onAdLoaded or onAdFailedToLoad); any other n
        // goes through loadAds and the list callbacks.
        if (n == 1) loader.loadAd(request) else loader.loadAds(request, n)
        awaitMain { result.ad != null || result.ads != null || result.failed != null || result.allFailed != null }
        return result
    }

    /** The class's stand-in server, with the requests of earlier tests dropped. */
    private fun server() = initializeSdk().also { it.clearRequests() }

    @Test
    fun loadAdPostsAdBoAndGivesAdWithImages() {
        val server = server()
        // Waits for the SDK's EID list so that the fetch body already carries eidsItems; without
        // this wait, the sources check at the end could see an empty list.
        awaitMain { EidsUtils.getEidList().isNotEmpty() }
        val result = load("widget")

        val ad = result.ad!!
        // The stub fills the {{placeUid}} in its ad template with the requested place, which is
        // why the headline names "widget".
        assertEquals("Stand-in widget ad for place widget", ad.headline)
        listOf(ad.imgMain, ad.imgIcon, ad.imgIconHd).forEach { assertNotNull(it.drawable) }
        // 628/1200 is about 0.523, and the 0.01 tolerance accepts ratios from about 0.513 to
        // 0.533.
        assertEquals(628 / 1200f, ad.mediaContentAspectRatio!!, 0.01f)
        // The ad keeps the very listener object given to the builder.
        assertSame(result, ad.trekAdListener)
        assertNotNull(ad.trekAdController)
        assertEquals("https://app.example/a", ad.contentUrl)

        val fetch = server.requestsTo("/api/v2/fetch").single()
        assertEquals("client-1", fetch.header("x-dalvovel-clientid"))
        assertEquals("android_5.0.3-beta-1", fetch.header("x-dalvovel-version"))
        assertTrue(fetch.header("user-agent")!!.startsWith("Mozilla/"))
        val bo = fetch.json().jsonObject
        assertEquals("widget", bo["placeUid"]!!.jsonPrimitive.content)
        assertEquals("news", bo["payload"]!!.jsonObject["category"]!!.jsonPrimitive.content)
        assertEquals(Build.VERSION.SDK_INT, bo["device"]!!.jsonObject["SDK_INT"]!!.jsonPrimitive.int)
        val sources = bo["user"]!!.jsonObject["eidsItems"]!!.jsonArray.map { it.jsonObject["source"]!!.jsonPrimitive.content }
        assertEquals(setOf("uid2.stand-in", "id5.stand-in"), sources.toSet())
    }

    @Test
    fun loadAdsFetchesEachAd() {
        val server = server()
        val ads = load("widget", 3).ads!!
        // There is one fetch per ad, so loadAds with 3 posts three times.
        assertEquals(3, server.requestsTo("/api/v2/fetch").size)
        // The stub builds each unitInstanceId from the place and a counter that it also advances
        // for EIDs, for example "widget-7", so three distinct IDs show that each ad came from its
        // own answer.
        assertEquals(3, ads.map { it.unitInstanceId }.toSet().size)
        ads.forEach { assertNotNull(it.trekAdController) }
    }

    @Test
    fun failuresGiveTheServersMessage() {
        val server = server()
        // The stub's fetch answers a place absent from its places file with a 404 errors body
        // whose message is exactly this text, and the SDK passes that message through.
        assertEquals("No ad for place nowhere", load("nowhere").failed)
        assertEquals("Couldn't reach server. Check your internet connection.", load("unavailable").failed)
        assertEquals("An unexpected error occurred", load("no-ad").failed)
        // For loadAds, every failed fetch contributes its own message, which here gives two copies
        // of the same one.
        assertEquals(List(2) { "No ad for place nowhere" }, load("nowhere", 2).allFailed)
        // None of these four failures makes the SDK post to the stub's /error route.
        assertTrue(server.requestsTo("/error").isEmpty())
    }
}
