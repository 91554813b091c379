/*
 * Request body that bundles device, user, SDK and mediation versions, a placement identifier and a
 * content payload.
 */
package com.dalvovel.net.dto.mftc.request

import com.dalvovel.net.dto.Device
import com.dalvovel.net.dto.User

data class AdBo(
    val device: Device,
    val user: User,
    val sdkVersion: String,
    val sdkVersionCode: Int,
    val mediationVersion: String,
    val mediationVersionCode: Int,
    val placeUid: String,
    val payload: Payload,
)
