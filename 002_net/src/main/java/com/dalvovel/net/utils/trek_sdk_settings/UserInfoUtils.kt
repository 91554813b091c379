/*
 * Stores the current user profile, and the setter hashes its email and phone with SHA-256 before
 * storing and logging it.
 */
package com.dalvovel.net.utils.trek_sdk_settings

import android.util.Log
import com.dalvovel.net.dto.User
import com.dalvovel.net.extension.hashEmailWithSHA256
import com.dalvovel.net.extension.hashPhoneWithSHA256

object UserInfoUtils {
    var userInfo: User = User()
        set(newUserInfoValue) {
            // The passed object itself is changed, so the caller's reference also holds the hashed
            // values.
            newUserInfoValue.email = newUserInfoValue.email.hashEmailWithSHA256()
            newUserInfoValue.phone = newUserInfoValue.phone.hashPhoneWithSHA256()
            field = newUserInfoValue
            Log.i("Utils", "User info : $newUserInfoValue")
        }
}
