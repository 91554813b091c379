/*
 * Bundles one tracker report: SDK version, timespan, type, plus device, entity, user and a
 * nullable location.
 */
package com.dalvovel.net.dto.tracker.request

import com.dalvovel.net.dto.Device
import com.dalvovel.net.dto.Entity
import com.dalvovel.net.dto.Location
import com.dalvovel.net.dto.User

data class ReportTrackerBo(
    val sdkVersion: String,
    val timespan: Int,
    val type: String,
    val device: Device,
    val entity: Entity,
    val location: Location?,
    val user: User,
)
