/*
 * Stores an ad ID, hashed email and phone values and an eids string in one Preferences DataStore.
 * Setters write through DataStore edit transactions, and getters use runBlocking to read the first
 * snapshot of the data flow, which blocks the calling thread until the store is loaded. Missing
 * keys read back as empty strings, except in the eids getter, which returns null.
 */
package com.dalvovel.net.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

object PreferencesDataStoreUtils {

    private const val TREK_APPLICATION = "TrekApplication"
    /**
     * The preferencesDataStore delegate keeps one DataStore per process for this name, so every
     * function here works on the same file whatever Context it receives.
     */
    private val Context.applicationPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(
        name = TREK_APPLICATION
    )

    private val AD_ID_KEY = stringPreferencesKey("AdId")
    internal val HASH_EMAIL = stringPreferencesKey("HashEmail")
    internal val HASH_PHONE = stringPreferencesKey("HashPhone")
    internal val EIDS_KEY = stringPreferencesKey("Eids")

    suspend fun setAdId(
        context: Context,
        newAdId: String,
    ) {
        context.applicationPreferencesDataStore.edit { settings ->
            val oldAdId = settings[AD_ID_KEY] ?: ""

            if (oldAdId == newAdId) return@edit

            settings[AD_ID_KEY] = newAdId
        }
    }

    fun getAdId(context: Context): String {
        return runBlocking {
            context.applicationPreferencesDataStore.data.first()[AD_ID_KEY] ?: ""
        }
    }

    suspend fun setHashEmail(
        context: Context,
        hashEmail: String,
    ) {
        context.applicationPreferencesDataStore.edit { settings ->
            settings[HASH_EMAIL] = hashEmail
        }
    }

    fun getHashEmail(context: Context): String {
        return runBlocking {
            context.applicationPreferencesDataStore.data.first()[HASH_EMAIL] ?: ""
        }
    }

    suspend fun setHashPhone(
        context: Context,
        hashPhone: String,
    ) {
        context.applicationPreferencesDataStore.edit { settings ->
            settings[HASH_PHONE] = hashPhone
        }
    }

    fun getHashPhone(context: Context): String {
        return runBlocking {
            context.applicationPreferencesDataStore.data.first()[HASH_PHONE] ?: ""
        }
    }

    suspend fun clearSavedHashData(context: Context) {
        context.applicationPreferencesDataStore.edit { settings ->
            settings[HASH_EMAIL] = ""
            settings[HASH_PHONE] = ""
            settings[EIDS_KEY] = ""
        }
    }

    suspend fun setUserEids(
        context: Context,
        eids: String,
    ) {
        context.applicationPreferencesDataStore.edit { settings ->
            settings[EIDS_KEY] = eids
        }
    }

    fun getHashEids(context: Context): String? {
        return runBlocking {
            // Without a default, null means eids were never stored, which differs from "" after
            // clearing.
            context.applicationPreferencesDataStore.data.first()[EIDS_KEY]
        }
    }
}
