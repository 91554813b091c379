/*
 * Serializable holder of one content title string, for JSON encoding.
 */
package com.dalvovel.net.trek.om

import kotlinx.serialization.Serializable

@Serializable
data class TrekOmCustomReferenceData(val contentTitle: String)
