package com.dalvovel.net.utils

import androidx.datastore.preferences.core.MutablePreferences

// Stores the user eids only when they differ from the saved ones.
internal class PreferencesDataStoreUtilsSetUserEidsClosure(
    private val eids: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(settings: MutablePreferences) {
        // A missing key compares as an empty string, so empty eids are not written when nothing is
        // stored yet.
        val oldValue = settings[PreferencesDataStoreUtils.EIDS_KEY] ?: ""

        if (oldValue == eids) {
            return
        }
        settings[PreferencesDataStoreUtils.EIDS_KEY] = eids
    }
}
