package com.dalvovel.net.dto

import java.io.Serializable

data class OmVerificationScriptResource(
    val vendorKey: String = "",
    val javascriptResourceUrl: String = "",
    val verificationParameters: String = ""
) : Serializable
