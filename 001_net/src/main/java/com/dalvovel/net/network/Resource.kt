/*
 * Wraps a call outcome: Success carries data, and Error carries an errorMessage plus optional
 * data.
 */
package com.dalvovel.net.network

sealed class Resource<out T>(val data: T? = null, val errorMessage: String? = null) {
    class Success<out T>(data: T) : Resource<T>(data)
    class Error<out T>(data: T? = null, errorMessage: String) : Resource<T>(data, errorMessage)

}
