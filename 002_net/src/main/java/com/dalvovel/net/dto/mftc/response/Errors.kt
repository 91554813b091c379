/*
 * Wraps a list of Error entries, with no behavior beyond data-class equality and copying.
 */
package com.dalvovel.net.dto.mftc.response

data class Errors(
    val errors: List<Error>,
)
