/*
 * Response object carrying one non-null URL string, compared and copied by value.
 */
package com.dalvovel.net.dto.mftc.response

data class Payload(val url: String)
