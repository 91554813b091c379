/*
 * Holds a user's profile fields and raw JSON meta; only email and phone can be reassigned.
 */
package com.dalvovel.net.dto

import com.google.gson.JsonObject

data class User(
    val birthday: String = "",
    var email: String = "",
    val fbId: String = "",
    val gender: String = "",
    var phone: String = "",
    val meta: JsonObject = JsonObject()
)
