/*
 * Wraps a call result with a Status, optional data and a message. success leaves the message
 * empty, while error carries the given message plus any data passed.
 */
package com.dalvovel.net.network

import kotlin.collections.hashMapOf

data class Resource<T> (
        val status: Status,
        val data: T? = null,
        val message: String = ""
) {

    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data)
        }

        /**
         * msg comes first but has a default, so a caller passing only data must name it, e.g.
         * error(data = x).
         */
        fun <T> error(msg: String = "", data: T?): Resource<T> {
            return Resource(Status.FAILED, data, msg)
        }

        private val errorMap = hashMapOf(
            1000 to "Network Error",
            1001 to "No Ad Fill",
            1002 to "Ad was re-loaded too frequently",
            2000 to "Server Error",
            2001 to "Internal Error"
        )
    }
}
