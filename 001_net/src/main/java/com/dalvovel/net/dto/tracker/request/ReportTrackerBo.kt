/*
 * Holds one tracker report request as an immutable serializable record of SDK version, timespan,
 * type, device, entity, user and an optional location.
 */
package com.dalvovel.net.dto.tracker.request

import com.dalvovel.net.dto.Device
import com.dalvovel.net.dto.Entity
import com.dalvovel.net.dto.Location
import com.dalvovel.net.dto.User
import kotlinx.serialization.Serializable

/**
 * Only location has a default, so decoding input without it yields null, while every other
 * property must be present.
 */
@Serializable
data class ReportTrackerBo constructor(
    val sdkVersion: String,
    val timespan: Int,
    val type: String,
    val device: Device,
    val entity: Entity,
    val location: Location? = null,
    val user: User
)
