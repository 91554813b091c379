/*
 * Carries a token and expiry payload that kotlinx.serialization maps from snake_case JSON keys
 * onto camelCase properties.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable, so an explicit JSON null for any key decodes to null rather than
 * failing.
 */
@Serializable
data class Uid2Identity(
    @SerialName("advertising_token")
    val advertisingToken: String?,
    @SerialName("refresh_token")
    val refreshToken: String?,
    @SerialName("identity_expires")
    val identityExpires: Long?,
    @SerialName("refresh_expires")
    val refreshExpires: Long?,
    @SerialName("refresh_from")
    val refreshFrom: Long?,
    @SerialName("refresh_response_key")
    val refreshResponseKey: String?
)
