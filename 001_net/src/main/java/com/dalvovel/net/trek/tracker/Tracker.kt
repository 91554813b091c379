package com.dalvovel.net.trek.tracker

import android.content.Context
import com.dalvovel.net.BuildConfig
import com.dalvovel.net.dto.Entity
import com.dalvovel.net.dto.Location
import com.dalvovel.net.dto.User
import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.model.repository.tracker.TrackerRepository
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.tracker.TrackerService
import com.dalvovel.net.trek.TrekDataKey
import com.dalvovel.net.trek.ads.controller.tracker.TrackerController
import com.dalvovel.net.trek.sealed.ActionType
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.net.utils.UserInfoUtils
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit

/**
 * Reports tracker events to the server.
 *
 * @constructor Create Tracker
 * @param context is an object that can provide to get application information.
 */

class Tracker(private val context: Context) {

  /** Tracker entity data */
  private var entity: Entity? = null

  /** Tracker action type */
  private var actionType: String = ""

  /** Tracker location data */
  private var location: Location? = null

  /** Tracker user data */
  private var userInfo: User? = null

  /**
   * Time span of the tracked event.
   */
  private var timespan: Int = 0

  /**
   * Trek tracker controller.
   */
  private val trackerController: TrackerController

  companion object {
    private const val ENTITY_NULL_ERROR = "The entity object is required."
    private const val USER_NULL_ERROR = "The user object is required."
  }

  /**
   * Creates the tracker controller backed by the tracker service.
   */
  init {
    val contentType = "application/json".toMediaType()
    // The service and its HTTP client are built once for each Tracker, and bodies are serialized
    // as application/json.
    val trackerRepository = Retrofit.Builder()
      .baseUrl(TrekSdkSettingsUtils.getServiceUrl(BuildConfig.TRACKER_URL))
      .client(RetrofitBuilder.createOkHttpClient())
      .addConverterFactory(TrekSdkSettingsUtils.json.asConverterFactory(contentType))
      .build()
      .create(TrackerService::class.java)
      .run { TrackerRepository(this) }
    trackerController = TrackerController(trackerRepository)
  }

  /**
   * Pass entity properties.
   *
   * @param entity please check the Entity dto data class and its properties constraints.
   */
  fun setEntity(entity: Entity): Tracker {
    // Setters return this so calls can be chained before sendTrackerReport().
    this.entity = entity
    return this
  }

  /**
   * Pass the location properties.
   *
   * @param location is where the tracked event happens, may be null.
   */
  fun setLocation(location: Location?): Tracker {
    this.location = location
    return this
  }

  /**
   * Pass time span properties.
   *
   * @param timeSpan signifies the duration during which a tracker is triggered upon an event.
   */
  fun timeSpan(timeSpan: Int): Tracker {
    this.timespan = timeSpan
    return this
  }

  /**
   * Sets the tracker action type.
   *
   * @param actionType is the action type provided by the ActionType class.
   */
  fun setActionType(actionType: ActionType): Tracker {
    this.actionType = actionType.action
    return this
  }

  /**
   * Sets the tracker action type.
   *
   * @param actionType Action type specified as a String.
   */
  fun setActionType(actionType: String): Tracker {
    this.actionType = actionType
    return this
  }

  /**
   * Pass user information properties.
   *
   * @param userInfo information of user, please check the User pojo and its properties
   * constraints.
   */
  fun setUser(userInfo: User): Tracker {
    // The stored user is whatever UserInfoUtils returns after saving, not necessarily the argument
    // object.
    UserInfoUtils.setTrackerUserInfo(userInfo)
    this.userInfo = UserInfoUtils.getTrackerUserInfo()
    return this
  }

  /**
   *  Add all set data, and report the data to server.
   */
  fun sendTrackerReport() {
    // This check runs first, so a missing client id fails with IllegalArgumentException before the
    // entity or user is validated.
    if (TrekSdkSettingsUtils.getClientId().isEmpty()) {
      throw IllegalArgumentException(TrekDataKey.INITIALIZED_INCORRECTLY)
    }
    val agent = "android_5.0.3-beta-1"
    // Fields are copied into locals once, so the report holds the values present at this moment.
    val currentTimespan = timespan
    // If no action type was set, this is the empty string; the time span defaults to 0.
    val currentActionType = actionType
    val currentDevice = DeviceUtils.getDevice()
    // Entity and user are required and throw NullPointerException when unset. Location may be null
    // and is sent as is.
    val currentEntity = entity ?: throw NullPointerException(ENTITY_NULL_ERROR)
    val currentLocation = location
    val currentUser = userInfo ?: throw NullPointerException(USER_NULL_ERROR)

    val reportTrackerBo = ReportTrackerBo(
      agent, currentTimespan, currentActionType, currentDevice,
      currentEntity, currentLocation, currentUser
    )
    // The report is handed to the controller; this method returns nothing.
    trackerController.postTrackerRecord(reportTrackerBo)
  }

}
