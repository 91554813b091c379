/*
 * Holds device and session details as one value. Each field defaults to empty or zero, so callers
 * may omit any of them.
 */
package com.dalvovel.net.dto

/**
 * Only adID is a var, so it can be set after construction.
 */
data class Device(var adID: String = "",
                  val appVersion: String = "",
                  val deviceBrand: String = "",
                  val deviceID: String = "",
                  val deviceModel: String = "",
                  val networkCond: String = "",
                  val networkOperator: String = "",
                  val osVersion: String = "",
                  val SDK_INT: Int = 0,
                  val webSessionId: String = "")
