/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters; empty input
 * returns an empty string.
 */
package com.dalvovel.net.utils

import java.security.MessageDigest

object EncryptionUtils {

    fun sha256(string: String): String {

        if (string.isEmpty()) return ""

        val bytes = string.toByteArray()
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(bytes)

        var result = ""
        digest.forEach {
            result += "%02x".format(it)
        }
        return result
    }
}
