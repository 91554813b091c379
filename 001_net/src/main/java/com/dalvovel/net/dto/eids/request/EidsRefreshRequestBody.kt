/*
 * Holds a request body for kotlinx.serialization, which writes each property under the key in its
 * @SerialName rather than its Kotlin name.
 */
package com.dalvovel.net.dto.eids.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable but has no default, so callers must pass all twelve values and use
 * null for any they lack.
 */
@Serializable
internal data class EidsRefreshRequestBody(
    @SerialName("bundle") val bundle: String?,
    @SerialName("ver") val ver: String?,
    @SerialName("ua") val ua: String?,
    @SerialName("ad_id") val adId: String?,
    @SerialName("ad_id_type") val adIdType: String?,
    @SerialName("hashed_email") val hashedEmail: String?,
    @SerialName("hashed_phone") val hashedPhone: String?,
    @SerialName("current_hashed_email") val currentHashedEmail: String?,
    @SerialName("current_hashed_phone") val currentHashedPhone: String?,
    @SerialName("eid_type") val eidType: String?,
    @SerialName("refresh_token") val refreshToken: String?,
    @SerialName("refresh_key") val refreshKey: String?
)
