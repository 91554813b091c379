/*
 * Serializable class with no properties; it holds no decoded data.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
class Events
