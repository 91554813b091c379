/*
 * Maps each identifier kind to the string sent when removing it.
 */
package com.dalvovel.net.trek.sealed

/**
 * hashed_email , hashed_phone
 */
sealed class EidsRemoveByType(val type:String) {
    object HASH_EMAIL : EidsRemoveByType("hashed_email")
    object HASH_PHONE : EidsRemoveByType("hashed_phone")
}
