/*
 * Request body combining device, user, SDK and mediation versions, a placement id and a payload,
 * serialized with kotlinx.serialization.
 */
package com.dalvovel.net.dto.trek.request

import com.dalvovel.net.dto.Device
import com.dalvovel.net.dto.User
import kotlinx.serialization.Serializable

/**
 * Device, User and Payload need serializers of their own for this class to compile.
 */
@Serializable
data class AdBo(
    val device: Device,
    val user: User,
    val sdkVersion: String,
    val sdkVersionCode: Int,
    val mediationVersion: String,
    val mediationVersionCode: Int,
    val placeUid: String,
    val payload: Payload



) {
    /**
     * Empty companion object, so extension functions can be called as AdBo.name.
     */
    companion object
}
