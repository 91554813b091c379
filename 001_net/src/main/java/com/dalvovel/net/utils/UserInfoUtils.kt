/*
 * Keeps the SDK's current user and tracker profiles in memory, replacing their email and phone
 * with SHA-256 hashes, and compares those hashes with the ones persisted through
 * PreferencesDataStoreUtils. When a saved hash differs from the current one, the new hash is saved
 * and the changed types are passed to EidsUtils.removeEidBySetUserInfo. init reconciles after
 * startup, setUserEidsItemList attaches returned tokens grouped by source, and clearUserInfo
 * resets the main profile and the saved hashes. Every write blocks the calling thread through
 * runBlocking.
 */
package com.dalvovel.net.utils

import android.content.Context
import com.dalvovel.net.dto.EidsItem
import com.dalvovel.net.dto.Uid
import com.dalvovel.net.dto.User
import com.dalvovel.net.dto.eids.response.UserEids
import com.dalvovel.net.extension.hashEmailWithSHA256
import com.dalvovel.net.extension.hashPhoneWithSHA256
import com.dalvovel.net.extension.isValidEmail
import com.dalvovel.net.extension.isValidPhone
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.trek.sealed.EidsRemoveByType
import kotlinx.coroutines.runBlocking

internal object UserInfoUtils {
    private val TAG = UserInfoUtils::class.java.simpleName
    private var currentUserInfo = User()
    private var currentTrackerUserInfo = User()
    /**
     * Shared scratch set of changed hash types; cleared at the start of init and setUserInfo, and
     * a set so each type is reported once per call.
     */
    private val eidsRemoveList = mutableSetOf<String>()
    private var userEidsList = mutableListOf<UserEids>()

    fun getUserInfo() = currentUserInfo

    fun getTrackerUserInfo() = currentTrackerUserInfo

    /**
     * For each of email and phone, an empty in-memory value adopts the saved hash, while a
     * differing non-empty value is saved and marked for eid removal.
     */
    fun init(context: Context) {
        eidsRemoveList.clear()
        checkHashEmail(context)
        checkHashPhone(context)
        if (eidsRemoveList.isNotEmpty()) {
            EidsUtils.removeEidBySetUserInfo(eidsRemoveList.toList())
        }
    }

    fun setUserInfo(userInfo: User) {
        userInfo.apply {
            // Validity must be computed before the next two lines overwrite the raw values with
            // their hashes.
            isValidEmail = email.isValidEmail()
            isValidPhone = phone.isValidPhone()
            email = email.hashEmailWithSHA256()
            phone = phone.hashPhoneWithSHA256()
        }
        currentUserInfo = userInfo

        // With no application context, the user is kept in memory but no hash is saved or
        // compared.
        TrekAds.applicationContext?.run {
            eidsRemoveList.clear()
            // Example: saved hash A, new hash B, so B is saved and HASH_EMAIL is queued; an empty
            // new hash still counts as a change, though setHashEmail will not store it.
            if (PreferencesDataStoreUtils.getHashEmail(this) != userInfo.email) {
                setHashEmail(this, userInfo.email)
                eidsRemoveList.add(EidsRemoveByType.HASH_EMAIL.type)
            }
            if (PreferencesDataStoreUtils.getHashPhone(this) != userInfo.phone) {
                setHashPhone(this, userInfo.phone)
                eidsRemoveList.add(EidsRemoveByType.HASH_PHONE.type)
            }
            if (eidsRemoveList.isNotEmpty()) {
                EidsUtils.removeEidBySetUserInfo(eidsRemoveList.toList())
            }
        }
    }

    fun setTrackerUserInfo(userInfo: User) {
        userInfo.apply {
            email = email.hashEmailWithSHA256()
            phone = phone.hashPhoneWithSHA256()
        }
        currentTrackerUserInfo = userInfo
    }

    fun setUserEidsItemList(eidsList: List<UserEids>) {
        // Structural list equality, so identical content skips the regrouping.
        if (userEidsList == eidsList) return
        userEidsList.run {
            clear()
            addAll(eidsList)
        }
        val eidsItems = mutableListOf<EidsItem>()

        // Group advertising tokens by source
        userEidsList.forEach { item ->
            eidsItems.find { it.source == item.source }.run {
                // An existing entry for this source gets the token appended, e.g.
                // (a,t1),(a,t2),(b,null) yields one item for a holding t1 and t2, and nothing for
                // b.
                if (this != null) {
                    item.advertisingToken?.let { token ->
                        uids.add(Uid(token))
                    }
                } else {
                    item.advertisingToken?.let { token ->
                        val uids = mutableListOf(Uid(token))
                        // A null source is grouped under the empty string.
                        val source = item.source ?: ""
                        val eidsItem = EidsItem(uids, source)
                        eidsItems.add(eidsItem)
                    }
                }
            }
        }
        currentUserInfo.setEidsItems(eidsItems)
    }

    /**
     * Only the main profile is reset; the tracker profile is left as is.
     */
    fun clearUserInfo(context: Context) {
        currentUserInfo = User()
        EidsUtils.clearUserInfo()
        runBlocking {
            PreferencesDataStoreUtils.clearSavedHashData(context)
        }
    }

    private fun setHashEmail(context: Context, hashEmail: String) {
        // An empty hash is skipped, so the previously saved value stays in the store.
        if (hashEmail.isEmpty()) return
        runBlocking {
            PreferencesDataStoreUtils.setHashEmail(context, hashEmail)
        }
    }

    private fun setHashPhone(context: Context, hashPhone: String) {
        if (hashPhone.isEmpty()) return
        runBlocking {
            PreferencesDataStoreUtils.setHashPhone(context, hashPhone)
        }
    }

    private fun checkHashEmail(context: Context) {
        val hashEmail = PreferencesDataStoreUtils.getHashEmail(context)
        if (currentUserInfo.email.isEmpty()) {
            currentUserInfo.email = hashEmail
        } else if (hashEmail != currentUserInfo.email) {
            setHashEmail(context, currentUserInfo.email)
            eidsRemoveList.add(EidsRemoveByType.HASH_EMAIL.type)
        }
    }

    private fun checkHashPhone(context: Context) {
        val hashPhone = PreferencesDataStoreUtils.getHashPhone(context)
        if (currentUserInfo.phone.isEmpty()) {
            currentUserInfo.phone = hashPhone
        } else if (hashPhone != currentUserInfo.phone) {
            setHashPhone(context, currentUserInfo.phone)
            eidsRemoveList.add(EidsRemoveByType.HASH_PHONE.type)
        }
    }
}
