/*
 * Two result states, each carrying a lowercase string value.
 */
package com.dalvovel.net.network

enum class Status(val value: String) {
    SUCCESS("success"), FAILED("failed")
}
