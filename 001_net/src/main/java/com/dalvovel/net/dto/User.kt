/*
 * Serializable user profile whose constructor fields all have defaults, so User() builds an empty
 * instance.
 */
package com.dalvovel.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val birthday: String = "",
    var email: String = "",
    val fbId:String = "",
    val gender: String = "",
    var phone: String = "",
    val meta: TrekJsonObject = TrekJsonObject()
){
    /**
     * Declared in the body, so the data-class equals, copy and toString ignore it.
     */
    private var eidsItems:List<EidsItem> = mutableListOf()

    var isValidEmail:Boolean = true

    var isValidPhone:Boolean = true

    fun setEidsItems(list: List<EidsItem>) {
        eidsItems = list
    }
}
