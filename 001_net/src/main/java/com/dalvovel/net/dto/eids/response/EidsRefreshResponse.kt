/*
 * Holds the decoded body of an EIDs refresh reply, with each snake_case JSON field read into a
 * nullable camelCase property.
 */
package com.dalvovel.net.dto.eids.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so under default Json settings every key must be present,
 * though its value may be null. The remove_by list may be null as a whole or contain null entries.
 */
@Serializable
data class EidsRefreshResponse(
    @SerialName("eid_type") val eidType: String?,
    @SerialName("source") val source: String?,
    @SerialName("hashed_email") val hashedEmail: String?,
    @SerialName("hashed_phone") val hashedPhone: String?,
    @SerialName("advertising_token") val advertisingToken: String?,
    @SerialName("refresh_token") val refreshToken: String?,
    @SerialName("identity_expires") val identityExpires: Long?,
    @SerialName("refresh_from") val refreshFrom: Long?,
    @SerialName("refresh_expires") val refreshExpires: Long?,
    @SerialName("refresh_key") val refreshKey: String?,
    @SerialName("remove_by") val removeBy: List<String?>?
)
