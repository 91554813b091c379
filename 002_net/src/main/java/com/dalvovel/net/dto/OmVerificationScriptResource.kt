/*
 * Holds one verification script resource, serializable by kotlinx and by Java, with empty-string
 * defaults.
 */
package com.dalvovel.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class OmVerificationScriptResource(
    val vendorKey: String = "",
    val javascriptResourceUrl: String = "",
    val verificationParameters: String = ""
) : java.io.Serializable
