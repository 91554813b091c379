/*
 * Serializable class with no properties, so it carries no data.
 */
package com.dalvovel.net.dto.eids.response

import kotlinx.serialization.Serializable

@Serializable
class Ext
