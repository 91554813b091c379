/*
 * Checks that the first initialize stores the client ID and API URL, activates OM and sets the
 * partner, then fills the OM service content and generated EIDs in the background. It also checks
 * that a second initialize calls its listener at once and replaces only the client ID: it neither
 * adopts the new URL nor generates EIDs again.
 */
package com.dalvovel.net.trek

import com.dalvovel.net.awaitMain
import com.dalvovel.net.contextAtInitComplete
import com.dalvovel.net.initializeSdk
import com.dalvovel.net.trek.om.TrekOmLauncher
import com.dalvovel.net.utils.PreferencesDataStoreUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.iab.omid.library.aotternet.Omid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrekAdsTest {

    @Test
    fun initializeKeepsClientIdAndSecondCallOnlyUpdatesIt() {
        val server = initializeSdk("client-1")
        assertEquals("client-1", TrekSdkSettingsUtils.getClientId())
        assertEquals(RuntimeEnvironment.getApplication(), contextAtInitComplete)
        assertTrue(Omid.isActive())
        assertEquals(server.url, TrekSdkSettingsUtils.getTrekApiUrl())
        assertNotNull(TrekOmLauncher.trekPartner)
        // The service content arrives asynchronously, so it is awaited rather than asserted.
        awaitMain { TrekOmLauncher.omServiceContent.isNotEmpty() }
        awaitMain { PreferencesDataStoreUtils.getHashEids(RuntimeEnvironment.getApplication())?.contains("adv-uid2") == true }

        var called = false
        // Port 1 on localhost refuses connections; the assertions below show this URL is never
        // adopted.
        TrekAds.initialize(RuntimeEnvironment.getApplication(), "client-2", object : TrekAds.OnInitializationCompleteListener {
            override fun onInitializationComplete() { called = true }
        }, "http://127.0.0.1:1")
        assertTrue(called)
        assertEquals("client-2", TrekSdkSettingsUtils.getClientId())
        assertEquals(server.url, TrekSdkSettingsUtils.getTrekApiUrl())
        // Still one generate request, from the first initialize.
        assertEquals(1, server.requestsTo("/api/v1.0/eids/generate").size)
    }
}
