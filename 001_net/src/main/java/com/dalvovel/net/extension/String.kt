/*
 * Normalises contact details before SHA-256 hashing and checks them against Android's email and
 * phone patterns.
 */
package com.dalvovel.net.extension

import com.dalvovel.net.utils.EncryptionUtils

fun String.hashEmailWithSHA256(): String {
    return EncryptionUtils.sha256(this.replace(" ".toRegex(), "").lowercase())
}

fun String.hashPhoneWithSHA256(): String {
    return EncryptionUtils.sha256(this.replace(" ".toRegex(), ""))
}

fun String.isValidEmail(): Boolean {
    return android.util.Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun String.isValidPhone(): Boolean {
    return android.util.Patterns.PHONE.matcher(this).matches()
}
