/*
 * Builds and holds one process-wide Device snapshot from build constants, connectivity, telephony,
 * secure settings and a stored advertising id. setDevice gathers every value through the helper
 * methods and swaps in a whole new snapshot while holding the object lock. getDevice returns the
 * current snapshot, which is an empty Device until setDevice runs. getAdId also starts a
 * background job that later writes a refreshed id into whichever snapshot is current when it
 * finishes.
 */
package com.dalvovel.net.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import com.dalvovel.net.dto.Device
import com.dalvovel.net.extension.getVersionName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DeviceUtils {
    private val TAG = DeviceUtils::class.java.simpleName
    /**
     * Maps TelephonyManager subtype codes to generation labels; any subtype not listed here comes
     * back as "UNKNOWN" from getDeviceNetworkCondition.
     */
    private val networkTypeMap = mapOf(
        TelephonyManager.NETWORK_TYPE_GPRS to "2G",
        TelephonyManager.NETWORK_TYPE_EDGE to "2G",
        TelephonyManager.NETWORK_TYPE_CDMA to "2G",
        TelephonyManager.NETWORK_TYPE_IDEN to "2G",
        TelephonyManager.NETWORK_TYPE_UMTS to "3G",
        TelephonyManager.NETWORK_TYPE_EVDO_0 to "3G",
        TelephonyManager.NETWORK_TYPE_EVDO_A to "3G",
        TelephonyManager.NETWORK_TYPE_HSDPA to "3G",
        TelephonyManager.NETWORK_TYPE_HSUPA to "3G",
        TelephonyManager.NETWORK_TYPE_HSPA to "3G",
        TelephonyManager.NETWORK_TYPE_EVDO_B to "3G",
        TelephonyManager.NETWORK_TYPE_EHRPD to "3G",
        TelephonyManager.NETWORK_TYPE_TD_SCDMA to "3G",
        TelephonyManager.NETWORK_TYPE_LTE to "4G",
        TelephonyManager.NETWORK_TYPE_NR to "5G"
        )
    /**
     * setDevice replaces this whole object, while getAdId's background job changes only its adID
     * field in place.
     */
    private var device = Device()

    fun getDevice() = device

    @Synchronized
    fun setDevice(context: Context) {
        // getAdId runs first, so its background refresh starts before the other values are read;
        // the id used here is the one already stored.
        val deviceAdID = getAdId(context)
        val deviceID = getDeviceId(context)
        val deviceAppVersion = context.getVersionName()
        val deviceModel = Build.MODEL
        val deviceOSVersion = Build.VERSION.RELEASE
        val deviceBrand = Build.MANUFACTURER
        val deviceNetwork = getDeviceNetworkCondition(context)
        val deviceOperator = getDeviceOperator(context)
        val sdkVersion = Build.VERSION.SDK_INT

        device = Device(deviceAdID,deviceAppVersion,deviceBrand,deviceID,deviceModel,deviceNetwork,deviceOperator,deviceOSVersion,sdkVersion )
    }

    fun getDeviceNetworkCondition(context: Context): String {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "UNKNOWN"
            // Only the first connected entry counts, so when several networks are connected the
            // order of this list decides the result; for example, mobile with subtype
            // NETWORK_TYPE_LTE gives "4G".
            val networkInfo = connectivityManager.allNetworkInfo.firstOrNull { it.isConnected }
            if (networkInfo != null) {
                return when (networkInfo.type) {
                    ConnectivityManager.TYPE_WIFI -> "WIFI"
                    ConnectivityManager.TYPE_MOBILE -> networkTypeMap[networkInfo.subtype] ?: "UNKNOWN"
                    else -> "UNKNOWN"
                }
            }
        } catch (_: Exception) {}
        return "UNKNOWN"
    }
    fun getDeviceOperator(context: Context): String {
        return try {
            // If the cast or the lookup throws, the result is an empty string rather than
            // "UNKNOWN".
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.networkOperator
        } catch (e: Exception) {
            ""
        }
    }
    fun getDeviceId(context: Context): String {
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            ""
        }
    }

    // Refreshes the stored advertising id in the background and returns the currently stored one.
    fun getAdId(context: Context): String {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val adId = AdvertisingIdClientUtils.getAdvertisingIdInfoCase1(context.applicationContext)
                PreferencesDataStoreUtils.setAdId(context,adId)
                // Locks the same DeviceUtils monitor that @Synchronized setDevice uses, so this
                // write cannot interleave with a snapshot replacement.
                synchronized(this@DeviceUtils) { device.adID = PreferencesDataStoreUtils.getAdId(context) }
                Log.i("getAdId", "adId : " + device.adID)
            } catch (e: Exception) {
                Log.e("getAdId", "$e")
            }
        }
        // Returns at once, without waiting for the launched job, so the caller gets the id stored
        // by an earlier run.
        return PreferencesDataStoreUtils.getAdId(context)

    }
}
