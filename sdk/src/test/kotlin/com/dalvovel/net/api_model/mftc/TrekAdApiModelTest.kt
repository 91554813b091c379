/*
 * Tests the older TrekAdApiModel against the shared test server. A posted ad comes back as AdData
 * with its images downloaded and cached. Its first- and third-party click and impression pings
 * reach the server. A server error surfaces as the resource's message, and the OM script fetch
 * yields the script, or an empty string on a 404. Answers come through listeners, so each test
 * pumps the main looper with awaitMain until they fire.
 */
package com.dalvovel.net.api_model.mftc

import com.dalvovel.net.awaitMain
import com.dalvovel.net.dto.Device
import com.dalvovel.net.dto.User
import com.dalvovel.net.dto.mftc.request.AdBo
import com.dalvovel.net.dto.mftc.request.Payload
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.initializeSdk
import com.dalvovel.net.network.Resource
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The 4.4.5 loading API still in the build. */
@RunWith(RobolectricTestRunner::class)
class TrekAdApiModelTest {

    /**
     * Sets a fresh listener that keeps the resource, posts a request for place, and waits until
     * the answer arrives; the server's reply depends on the place, as the tests below show.
     */
    private fun post(model: TrekAdApiModel, place: String): Resource<AdData> {
        var result: Resource<AdData>? = null
        model.setOnTrekAdListener(object : TrekAdApiModel.OnTrekAdListener {
            override fun onTrekAd(resource: Resource<AdData>) { result = resource }
        })
        model.postAd(AdBo(Device(), User(), "android_4.4.5", 20, "", 0, place, Payload("news", "https://app.example/a", "A", JsonObject())))
        awaitMain { result != null }
        return result!!
    }

    @Test
    fun postAdGivesAdDataWithCachedImagesAndPingsReachServer() {
        val server = initializeSdk()
        val model = TrekAdApiModel(RuntimeEnvironment.getApplication())
        // The cast throws if the server answered with an error, failing the test right there.
        val ad = (post(model, "widget") as Resource.Success).data!!
        assertEquals("Stand-in widget ad for place widget", ad.title)
        assertEquals("https://app.example/a", ad.contentUrl)
        // All three images already hold a drawable by the time the listener fires.
        listOf(ad.imgMain, ad.imgIcon, ad.imgIconHd).forEach { assertNotNull(it.drawable) }
        ad.imgs.forEach { assertNotNull(TrekSdkSettingsUtils.imageCache.get(it.src)) }
        // Storing null for a URL, as after a failed download, makes get return null for it.
        TrekSdkSettingsUtils.setImageCache("${server.url}/images/failed.png", null) // a failed download
        assertNull(TrekSdkSettingsUtils.imageCache.get("${server.url}/images/failed.png"))

        model.getClickEvent(ad.url_clc)
        model.getImpressionEvent(ad.url_imp)
        ad.third_party_clc.forEach { model.getThirdPartyClickEvent(it) }
        ad.third_party_imp.forEach { model.getThirdPartyImpressionEvent(it) }
        // Every click and impression URL, first and third party.
        val pings = listOf(ad.url_clc, ad.url_imp) + ad.third_party_clc + ad.third_party_imp
        // Rebuilds full URLs from the recorded paths, query included, so they match the ad's ping
        // URLs; the pings travel on other threads, hence the wait.
        awaitMain { server.requests.map { server.url + it.path }.containsAll(pings) }
    }

    @Test
    fun postAdErrorGivesTheServersMessage() {
        initializeSdk()
        val model = TrekAdApiModel(RuntimeEnvironment.getApplication())
        // An unknown place makes the server answer with an error, and its text comes through as
        // errorMessage.
        assertEquals("No ad for place nowhere", post(model, "nowhere").errorMessage)
    }

    @Test
    fun omScriptIsGivenOrEmptyWhenTheServerHasNone() {
        val server = initializeSdk()
        val model = TrekAdApiModel(RuntimeEnvironment.getApplication())
        val scripts = mutableListOf<String>()
        model.setOnOmJsListener(object : TrekAdApiModel.OnOmJsListener {
            override fun onOmJs(js: String) { scripts += js }
        })
        model.getOmJS()
        awaitMain { scripts.size == 1 }
        assertTrue(scripts[0].isNotEmpty())

        // A second server whose only queued reply is a 404.
        val noScript = MockWebServer().apply { enqueue(MockResponse().setResponseCode(404)); start() }
        TrekSdkSettingsUtils.setServiceHostUrl(noScript.url("").toString())
        model.getOmJS()
        awaitMain { scripts.size == 2 }
        // The host is put back before the assertion, so a failure still leaves later tests in this
        // JVM pointed at the shared server.
        TrekSdkSettingsUtils.setServiceHostUrl(server.url)
        noScript.shutdown()
        assertEquals("", scripts[1])
    }
}
