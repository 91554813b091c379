package com.dalvovel.net.utils

import androidx.datastore.preferences.core.MutablePreferences

// Stores the hashed e-mail only when it differs from the saved one.
internal class PreferencesDataStoreUtilsSetHashEmailClosure(
    private val hashEmail: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(settings: MutablePreferences) {
        // A missing key compares as an empty string, so an empty hash is not written when nothing
        // is stored yet.
        val oldValue = settings[PreferencesDataStoreUtils.HASH_EMAIL] ?: ""
        if (oldValue == hashEmail) {
            return
        }
        settings[PreferencesDataStoreUtils.HASH_EMAIL] = hashEmail
    }
}
