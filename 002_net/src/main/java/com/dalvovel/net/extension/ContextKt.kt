/*
 * Context extensions that read device facts: network class, operator code, Android ID, advertising
 * ID and app version code. Each one catches exceptions and returns a fallback such as "UNKNOWN",
 * an empty string or 0 instead of throwing. The ad ID lookup runs in a background coroutine and
 * stores its result in preferences, while the function itself returns whatever the store already
 * holds.
 */
package com.dalvovel.net.extension

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log

import com.dalvovel.net.utils.AdvertisingIdClientUtils
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.PreferencesDataStoreUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 取得網路型態
 */
@SuppressLint("MissingPermission")
fun Context.getDeviceNetworkCond(): String {
    return try {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val wifiMan = getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wi-Fi is reported only when the radio is enabled and the Wi-Fi network reports
        // connected; otherwise the cellular network type decides the label.
        if (wifiMan.isWifiEnabled && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true) {
            "WIFI"
        } else {
            // From API 24 the data network type is read; older releases use the deprecated
            // networkType instead.
            val networkType: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                telephonyManager.dataNetworkType
            } else {
                telephonyManager.networkType
            }
            // Maps the type constant to a generation label; for example NETWORK_TYPE_HSPAP gives
            // "3G", and any constant not listed here falls to "UNKNOWN".
            when (networkType) {
                // Unknown
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> "UNKNOWN"
                // 2G
                TelephonyManager.NETWORK_TYPE_EDGE ->"2G"
                TelephonyManager.NETWORK_TYPE_GPRS -> "2G"
                TelephonyManager.NETWORK_TYPE_CDMA -> "2G"
                TelephonyManager.NETWORK_TYPE_1xRTT -> "2G"
                TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                TelephonyManager.NETWORK_TYPE_EVDO_B -> "3G"
                TelephonyManager.NETWORK_TYPE_UMTS -> "3G"
                TelephonyManager.NETWORK_TYPE_HSPA -> "3G"
                TelephonyManager.NETWORK_TYPE_HSDPA -> "3G"
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> "3G"
                TelephonyManager.NETWORK_TYPE_EVDO_A -> "3G"
                TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
                TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                TelephonyManager.NETWORK_TYPE_NR -> "5G"
                else -> "UNKNOWN"
            }
        }
    } catch (e: Exception) {
        "UNKNOWN"
    }
}

/**
 * 取得電信業者
 * return : MCC + MNC
 */
fun Context.getDeviceOperator(): String {
    return try {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The operator string is MCC followed by MNC; a thrown exception yields an empty string.
        telephonyManager.networkOperator
    } catch (e: Exception) {
        ""
    }
}

/**
 * 取得裝置id
 */
fun Context.getDeviceId(): String {
    return try {
        // Android ID from secure settings; any exception yields an empty string.
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    } catch (e: Exception) {
        ""
    }
}

/**
 * 取得 Ad id
 */
fun Context.getAdId(): String {
    //get ad id
    CoroutineScope(Dispatchers.IO).launch {
        try {
            // Runs on the IO dispatcher, so this blocking lookup stays off the caller's thread.
            val id = AdvertisingIdClientUtils.getAdvertisingIdInfoCase1(this@getAdId)
            if (id != null) {
                // The id is persisted first, then read back into the shared device object, so both
                // hold the stored value.
                PreferencesDataStoreUtils.setAdId(this@getAdId, id)
                try {
                    DeviceUtils.getDevice().adID = PreferencesDataStoreUtils.getAdId(this@getAdId)
                    Log.i("Utils", "Ad id : ${DeviceUtils.getDevice().adID}")
                } catch (e: Exception) {
                }
            } else {
                return@launch
            }

        } catch (e: Exception) {
            return@launch
        }
    }
    // This can return before the launched job finishes, so the result may be the value saved by an
    // earlier call rather than the one being fetched now.
    return PreferencesDataStoreUtils.getAdId(this)
}

/**
 * 取得版號
 */
fun Context.getVersionCode(): Int {
    return try {
        val pInfo: PackageInfo =
            this.packageManager.getPackageInfo(packageName, 0)
        // Uses the legacy int versionCode; any lookup failure returns 0.
        pInfo.versionCode
    } catch (e: Exception) {
        0
    }
}
