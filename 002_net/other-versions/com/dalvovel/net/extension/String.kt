/*
 * Strips spaces from email or phone strings, and lowercases emails, before passing them to
 * EncryptionUtils.sha256.
 */
package com.dalvovel.net.extension

import com.dalvovel.net.utils.encryption.EncryptionUtils

fun String.hashEmailWithSHA256(): String {
    return EncryptionUtils.sha256(this.replace(" ", "").lowercase())
}

fun String.hashPhoneWithSHA256(): String {
    return EncryptionUtils.sha256(this.replace(" ", ""))
}
