package com.dalvovel.net.utils

import androidx.datastore.preferences.core.MutablePreferences

// Stores the hashed phone number only when it differs from the saved one.
internal class PreferencesDataStoreUtilsSetHashPhoneClosure(
    private val hashPhone: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(settings: MutablePreferences) {
        // A missing key compares as an empty string, so an empty hash is not written when nothing
        // is stored yet.
        val oldValue = settings[PreferencesDataStoreUtils.HASH_PHONE] ?: ""
        if (oldValue == hashPhone) {
            return
        }
        settings[PreferencesDataStoreUtils.HASH_PHONE] = hashPhone
    }
}
