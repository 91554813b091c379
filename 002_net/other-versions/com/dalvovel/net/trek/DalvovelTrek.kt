package com.dalvovel.net.trek

import android.content.Context
import android.util.Log
import androidx.annotation.NonNull
import com.dalvovel.net.trek.ads.TrekAd
import com.dalvovel.net.trek.om.OmViewability
import com.dalvovel.net.trek.tracker.Tracker
import com.dalvovel.net.utils.trek_sdk_settings.DeviceUtils
import com.dalvovel.net.utils.trek_sdk_settings.TrekSdkSettingsUtils

/**
 * Dalvovel trek, provide some basic function include some data set
 * and create dalvovel services after launch
 */
object DalvovelTrek {
    private val TAG = DalvovelTrek::class.java.simpleName

    private const val DALVOVEL_SERVICE_NOT_YET_INIT = "Dalvovel service must be init first."

    private var dalvovelService: DalvovelService? = null

    /**
     * Initialization
     */
    fun initialize(@NonNull context: Context, @NonNull clientId: String, onLaunchFinished: (Unit) -> Unit) {
        // A repeat call only updates the client id and calls back; caches and OM are not set up
        // again.
        if (dalvovelService != null) {
            TrekSdkSettingsUtils.setClientId(clientId)
            onLaunchFinished(Unit)
            return
        }

        try {
            OmViewability.activateOm(context)
            // Settings and caches are prepared before dalvovelService is set, so a failure here
            // leaves it null and a later call retries.
            TrekSdkSettingsUtils.setClientId(clientId)
            DeviceUtils.setDevice(context)
            TrekSdkSettingsUtils.initImageCache(context)
            TrekSdkSettingsUtils.initUnitInstanceIdCache(context)
            dalvovelService = DalvovelService()
            // The callback runs inside the try: if it throws, startup counts as failed although
            // dalvovelService is already set.
            onLaunchFinished(Unit)

            Log.i(TAG, "Dalvovel Trek initialized.")
        } catch (ex: Exception) {
            throw Exception(ex.toString()) // If there is an exception, count it as startup failed
        }
    }

    /**
     * Tracker service
     * We can use it to report a tracking record manually
     */
    fun trackerService(context: Context): Tracker = dalvovelService?.createTrackerService(context) ?: throw NullPointerException(DALVOVEL_SERVICE_NOT_YET_INIT)

    /**
     * Trek service (mftc)
     */
    fun trekService(context: Context): TrekAd = dalvovelService?.createTrekAdService(context) ?: throw NullPointerException(DALVOVEL_SERVICE_NOT_YET_INIT)

    /**
     * Null until initialize gets past setup.
     */
    fun getDalvovelService(): DalvovelService? {
        return dalvovelService
    }

    /**
     * Sdk version
     */
    fun getSdkVersion(): String {
        return TrekSdkSettingsUtils.SDK_VERSION
    }
}
