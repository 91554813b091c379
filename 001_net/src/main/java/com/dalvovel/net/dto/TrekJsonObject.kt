package com.dalvovel.net.dto

import kotlinx.serialization.Serializable

/**
 * Free-form meta data sent with requests
 */
@Serializable
class TrekJsonObject
