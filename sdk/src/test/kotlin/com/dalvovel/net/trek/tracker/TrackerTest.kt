/*
 * Tests the tracker report path in two ways against the stub server from initializeSdk: through
 * the Tracker builder, whose result is heard by reaching into its private controller, and through
 * TrackerApiModel directly. Each test checks the JSON posted to /v2/report/read and the Resource
 * that comes back. The cases covered are a success, a 404 errors body from a host path the stub
 * does not route, and a closed port. withServiceHost points the SDK at another host for one call
 * and restores the stub's URL afterwards, even when the call throws.
 */
package com.dalvovel.net.trek.tracker

import com.dalvovel.net.api_model.tracker.TrackerApiModel
import com.dalvovel.net.awaitMain
import com.dalvovel.net.dto.Entity
import com.dalvovel.net.dto.Location
import com.dalvovel.net.dto.TrekJsonObject
import com.dalvovel.net.dto.User
import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.initializeSdk
import com.dalvovel.net.network.Resource
import com.dalvovel.net.trek.ads.controller.tracker.TrackerController
import com.dalvovel.net.trek.sealed.ActionType
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class TrackerTest {

    /**
     * Its id "post-9" and type "article" are what the stub's tracker answer echoes back, as in
     * "CALL_IN:article:post-9".
     */
    private val entity = Entity("post-9", "A post", "article", "https://news.example/9", listOf("news"), listOf("t"), TrekJsonObject())

    /** Sends a report with a fresh Tracker and returns what its controller's listener heard. */
    private fun report(setType: Tracker.() -> Tracker = { setActionType(ActionType.CALL_IN) }): Resource<RecordDto> {
        // A new Tracker is made for each call, so no entity, user or type carries over between
        // reports.
        val tracker = Tracker(RuntimeEnvironment.getApplication())
        var heard: Resource<RecordDto>? = null
        // Tracker keeps its controller private: an app cannot hear the result, the test looks in.
        (Tracker::class.java.getDeclaredField("trackerController").apply { isAccessible = true }.get(tracker) as TrackerController)
            .setOnTrackerRecordListener(object : TrackerController.OnTrackerRecordListener {
                override fun onTrackerRecord(resource: Resource<RecordDto>) { heard = resource }
            })
        // setType sits in the middle of the chain and must return the Tracker, which lets a caller
        // swap the default CALL_IN for another action type. The mixed-case email lets the test see
        // that the address is lowercased before hashing.
        tracker.setEntity(entity).setLocation(Location(id = "loc-1", lat = 25.0, lng = 121.5)).timeSpan(42)
            .setType().setUser(User(email = "Ann@Mail.example", gender = "f")).sendTrackerReport()
        awaitMain { heard != null }
        return heard!!
    }

    /**
     * Gives lowercase hex, two digits per byte, of the string's UTF-8 bytes, which is the form the
     * test expects the SDK to send for the email.
     */
    private fun sha256(s: String) =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** Posts [bo] with the 4.4.5 TrackerApiModel and returns what onTrackerRecord holds. */
    private fun postWithApiModel(bo: ReportTrackerBo): Resource<RecordDto> {
        val model = TrackerApiModel()
        model.postTrackerRecord(bo)
        awaitMain { model.onTrackerRecord.value != null }
        return model.onTrackerRecord.value!!
    }

    /** Points the SDK's services at [host] while [block] runs. */
    private fun <T> withServiceHost(host: String, block: () -> T): T {
        val server = initializeSdk()
        // initializeSdk runs first, so the stub whose url the finally block restores is already
        // running; restoring it even when block throws keeps later tests pointed at the stub.
        TrekSdkSettingsUtils.setServiceHostUrl(host)
        try { return block() } finally { TrekSdkSettingsUtils.setServiceHostUrl(server.url) }
    }

    /**
     * Binding port 0 on loopback lets the OS pick a free port, and use closes the socket at once,
     * so nothing listens on the returned port and a connection to it fails.
     */
    private fun freePort() = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }

    @Test
    fun sendTrackerReportPostsTheReportAndTheListenerHearsTheRecord() {
        // apply returns the server after clearing it, so single() below sees only this test's
        // report.
        val server = initializeSdk().apply { clearRequests() }
        val heard = report()

        val body = server.requestsTo("/v2/report/read").single().json().jsonObject
        assertEquals("android_5.0.3-beta-1", body["sdkVersion"]!!.jsonPrimitive.content)
        assertEquals("CALL_IN", body["type"]!!.jsonPrimitive.content)
        // The 42 given to timeSpan arrives in the body and is read here through its text form.
        assertEquals(42, body["timespan"]!!.jsonPrimitive.content.toInt())
        assertEquals("post-9", body["entity"]!!.jsonObject["id"]!!.jsonPrimitive.content)
        assertEquals("loc-1", body["location"]!!.jsonObject["id"]!!.jsonPrimitive.content)
        assertEquals("f", body["user"]!!.jsonObject["gender"]!!.jsonPrimitive.content)
        // The body carries the SHA-256 of the lowercased address rather than the address as it was
        // given.
        assertEquals(sha256("ann@mail.example"), body["user"]!!.jsonObject["email"]!!.jsonPrimitive.content)
        assertTrue(body.containsKey("device"))

        assertTrue(heard is Resource.Success)
        // The stub answers with "<type>:<entity type>:<entity id>", which here is CALL_IN, article
        // and post-9.
        assertEquals("CALL_IN:article:post-9", heard.data!!.success)
    }

    @Test
    fun errorsBodyAndNoServerReachTheListenerAsErrors() {
        val server = initializeSdk().apply { clearRequests() }
        // a host path the stand-in does not route: it answers 404 with an errors body
        val errors = withServiceHost("${server.url}/gone/?") { report { setActionType("SHARE") } }
        assertTrue(errors is Resource.Error)
        // An errors answer leaves no RecordDto in the Resource.
        assertNull(errors.data)
        // The SDK joined the report path onto the host's "/gone/" path, so the stub saw exactly
        // one request there and answered it with its no-route 404.
        assertEquals(1, server.requestsTo("/gone/v2/report/read").size)

        val down = withServiceHost("http://127.0.0.1:${freePort()}") { report() }
        assertTrue(down is Resource.Error)
        // With nothing listening on the port, the Resource carries the SDK's connection message
        // rather than a message from the server.
        assertEquals("Couldn't reach server. Check your internet connection.", down.errorMessage)
    }

    @Test
    fun sendTrackerReportRefusesWithoutSdkEntityOrUser() {
        val app = RuntimeEnvironment.getApplication()
        initializeSdk()
        // Without an entity, sendTrackerReport throws NullPointerException; the next line shows
        // the same result for a missing user.
        assertThrows(NullPointerException::class.java) { Tracker(app).setUser(User()).sendTrackerReport() }
        assertThrows(NullPointerException::class.java) { Tracker(app).setEntity(entity).sendTrackerReport() }
        // An empty client ID makes sendTrackerReport throw IllegalArgumentException, and the
        // finally block restores "client-1" so that later tests still have a valid SDK setup.
        TrekSdkSettingsUtils.setClientId("")
        try {
            assertThrows(IllegalArgumentException::class.java) { Tracker(app).setEntity(entity).setUser(User()).sendTrackerReport() }
        } finally { TrekSdkSettingsUtils.setClientId("client-1") }
    }

    @Test
    fun trackerApiModelPostsTheReportAndOnTrackerRecordHoldsTheRecord() {
        val server = initializeSdk().apply { clearRequests() }
        // The body object is built by hand, bypassing Tracker, so whatever it holds is posted as
        // given.
        val bo = ReportTrackerBo("android_4.4.5", 7, "CALL_OUT", DeviceUtils.getDevice(), entity, null, User(gender = "m"))
        val record = postWithApiModel(bo)

        val body = server.requestsTo("/v2/report/read").single().json().jsonObject
        // The model posts the sdkVersion it was given, "android_4.4.5", not the
        // "android_5.0.3-beta-1" that Tracker sends.
        assertEquals("android_4.4.5", body["sdkVersion"]!!.jsonPrimitive.content)
        assertEquals("CALL_OUT", body["type"]!!.jsonPrimitive.content)
        assertEquals("post-9", body["entity"]!!.jsonObject["id"]!!.jsonPrimitive.content)
        assertEquals("m", body["user"]!!.jsonObject["gender"]!!.jsonPrimitive.content)
        assertTrue(record is Resource.Success)
        // This is the same stub echo as in the Tracker test, now with CALL_OUT as the type.
        assertEquals("CALL_OUT:article:post-9", record.data!!.success)
    }

    @Test
    fun trackerApiModelErrorsBodyAndNoServerGiveErrors() {
        val server = initializeSdk().apply { clearRequests() }
        val bo = ReportTrackerBo("android_4.4.5", 7, "CALL_OUT", DeviceUtils.getDevice(), entity, null, User())
        val errors = withServiceHost("${server.url}/gone/?") { postWithApiModel(bo) }
        assertTrue(errors is Resource.Error)
        // Unlike the Tracker test, this one expects the model's error message to name the HTTP
        // status, here the stub's 404 for the unrouted path.
        assertTrue(errors.errorMessage!!.contains("HTTP 404"))
        assertEquals(1, server.requestsTo("/gone/v2/report/read").size)

        val down = withServiceHost("http://127.0.0.1:${freePort()}") { postWithApiModel(bo) }
        assertTrue(down is Resource.Error)
        // A refused connection leaves the Resource without data, just like the errors case.
        assertNull(down.data)
    }
}
