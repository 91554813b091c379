/*
 * Serializable wrapper holding the response's Error entries as a list.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class Errors(
    val errors: List<Error>
)
