/*
 * Internal serializable request body: a required list of eid type strings and seven nullable
 * string fields, each written under the JSON key named in its SerialName.
 */
package com.dalvovel.net.dto.eids.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class EidsGenerationRequestBody(
    @SerialName("eid_types") val eidTypes: List<String>,
    @SerialName("bundle") val bundle: String?,
    @SerialName("ver") val ver: String?,
    @SerialName("ua") val ua: String?,
    @SerialName("idvalue") val idvalue: String?,
    @SerialName("idtype") val idtype: String?,
    @SerialName("hashed_email") val hashedEmail: String?,
    @SerialName("hashed_phone") val hashedPhone: String?
)
