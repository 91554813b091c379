/*
 * Writes two EIDs to the data store before the SDK's first initialize in this JVM. It then checks
 * that initialize sends exactly one refresh request, for the entry whose refresh time has passed,
 * carrying that entry's stored refresh token and key. It also checks that the hashed EIDs swap the
 * refreshed entry's old value for the new one and keep the other entry.
 */
package com.dalvovel.net.trek

import com.dalvovel.net.awaitMain
import com.dalvovel.net.dto.eids.response.UserEids
import com.dalvovel.net.initializeSdk
import com.dalvovel.net.utils.PreferencesDataStoreUtils
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** EIDs stored by an earlier run: initialize refreshes those whose refresh time has come, and only those. */
@RunWith(RobolectricTestRunner::class)
class TrekAdsEidsTest {

    /**
     * Only the refresh time varies; the other two times sit one hour and one day ahead, and every
     * string carries type so the assertions can tell the entries apart.
     */
    private fun stored(type: String, refreshFrom: Long): UserEids {
        val now = System.currentTimeMillis()
        return UserEids(type, "$type.stand-in", null, null, "old-adv-$type", "old-ref-$type",
            now + 3_600_000, refreshFrom, now + 86_400_000, "old-key-$type", emptyList(), null)
    }

    @Test
    fun initializeRefreshesOnlyEidsDueForRefresh() {
        val app = RuntimeEnvironment.getApplication()
        val now = System.currentTimeMillis()
        // uid2 became due a second ago, id5 is due only in an hour.
        val eids = listOf(stored("uid2", now - 1_000), stored("id5", now + 3_600_000))
        // This must come before initializeSdk, which initializes once per JVM, so that initialize
        // reads these entries.
        runBlocking { PreferencesDataStoreUtils.setUserEids(app, Json.encodeToString(ListSerializer(UserEids.serializer()), eids)) }

        val server = initializeSdk()
        // Waits until the refresh is written back: the old uid2 value gone and the new one
        // present.
        awaitMain { PreferencesDataStoreUtils.getHashEids(app)!!.let { "old-adv-uid2" !in it && "adv-uid2" in it } }

        // single() fails unless exactly one refresh was sent, so a refresh of id5 would fail the
        // test too.
        val refresh = server.requestsTo("/api/v1.0/eids/refresh").single().json().jsonObject
        assertEquals("uid2", refresh["eid_type"]!!.jsonPrimitive.content)
        assertEquals("old-ref-uid2", refresh["refresh_token"]!!.jsonPrimitive.content)
        assertEquals("old-key-uid2", refresh["refresh_key"]!!.jsonPrimitive.content)
        val kept = PreferencesDataStoreUtils.getHashEids(app)!!
        assertTrue("old-adv-id5" in kept)
        assertFalse("old-ref-uid2" in kept)
    }
}
