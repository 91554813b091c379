/*
 * Names each hash kind, with UNKNOWN as a catch-all value.
 */
package com.dalvovel.net.trek.sealed

sealed class HashType(val type: String) {
    object HASH_EMAIL : HashType("HASH_EMAIL")
    object HASH_PHONE : HashType("HASH_PHONE")
    object UNKNOWN : HashType("UNKNOWN")

}
