/*
 * Sets up the SDK once per process. It stores the client id, calls TrekOmLauncher.activateOm,
 * fills device data, caches, user agent, API URL and the user, app and eids helpers, then keeps
 * the application context as the sign that setup finished. Later initialize calls only replace the
 * client id and notify the listener. printInitializedLog runs only after a first full setup, since
 * it reads device data that setup filled in.
 */
package com.dalvovel.net.trek

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import com.dalvovel.net.BuildConfig
import com.dalvovel.net.trek.om.TrekOmLauncher
import com.dalvovel.net.utils.AppInfoUtils
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.EidsUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.net.utils.UserInfoUtils
import com.iab.omid.library.aotternet.Omid
import java.util.Locale

object TrekAds {
    private val TAG = TrekAds::class.java.simpleName

    /**
     * Non-null only once initialize has run every setup step without throwing; initialize treats
     * it as its done flag.
     */
    public var applicationContext: Context? = null
        private set

    interface OnInitializationCompleteListener {
        fun onInitializationComplete()
    }

    /***
     * 初始化 SDK
     * 了解原理：開啟 OM SDK Service、定義裝置資料、定義 SDK 相關資料
     *
     * @param context
     * @param clientId
     * @param OnInitializationCompleteListener
     * @param trekApiUrl
     */
    fun initialize(
        context: Context,
        clientId: String,
        OnInitializationCompleteListener: OnInitializationCompleteListener,
        trekApiUrl: String = ""
    ) {
        try {
            // Repeat calls skip setup and the log, so a different context or trekApiUrl passed
            // later has no effect.
            if (applicationContext != null) {
                TrekSdkSettingsUtils.setClientId(clientId)
                OnInitializationCompleteListener.onInitializationComplete()
                return
            }
            val appContext = context.applicationContext

            TrekSdkSettingsUtils.setClientId(clientId)
            TrekOmLauncher.activateOm(appContext)
            DeviceUtils.setDevice(appContext)
            TrekSdkSettingsUtils.initImageCache(appContext)
            TrekSdkSettingsUtils.initUnitInstanceIdCache(appContext)
            TrekSdkSettingsUtils.setDefaultUserAgent(appContext)

            TrekSdkSettingsUtils.setTrekApiUrl(trekApiUrl)

            UserInfoUtils.init(appContext)
            AppInfoUtils.init(appContext)
            EidsUtils.init(appContext)
            // Set only after every step above succeeded. If any step throws, this stays null and
            // the next call reruns the whole sequence.
            applicationContext = appContext
            OnInitializationCompleteListener.onInitializationComplete()
            // Runs after the listener fired, so a failure here still propagates even though the
            // listener was already told setup completed.
            printInitializedLog()
        } catch (e: Exception) {
            // Rethrows as a plain Exception whose message is e.toString(), with no cause attached,
            // so callers see neither the original type nor its stack trace.
            throw Exception(e.toString())
        }
    }

    @OptIn(UnstableApi::class)
    private fun printInitializedLog() {
        Log.i(
            TAG,
            "[TrekSdk]\n" +
                    "========================================\n" +
                    "=====Trek SDK=====\n" +
                    "===SDK Versions===\n" +
                    "Trek SDK Version: ${getSdkVersion()}\n" +
                    "Trek SDK Version Code: ${BuildConfig.SDK_VERSION_CODE}\n" +
                    "OM SDK Version: ${Omid.getVersion()}\n" +
                    "ExoPlayer SDK Version: 1.1.1\n" +
                    "===Trek SDK Settings===\n" +
                    "Client ID: ${TrekSdkSettingsUtils.getClientId()}\n" +
                    "===Device Info===\n" +
                    "OS Version: ${DeviceUtils.getDevice().osVersion}\n" +
                    "API Level: ${DeviceUtils.getDevice().SDK_INT}\n" +
                    "Build ID: ${Build.ID}\n" +
                    "GAID: ${DeviceUtils.getDevice().adID}\n" +
                    "Device ID: ${DeviceUtils.getDevice().deviceID}\n" +
                    "Device Brand: ${DeviceUtils.getDevice().deviceBrand}\n" +
                    "Device Model: ${DeviceUtils.getDevice().deviceModel}\n" +
                    "Network Cond: ${DeviceUtils.getDevice().networkCond}\n" +
                    "Locale: ${Locale.getDefault()}\n" +
                    "========================================\n"
        )
    }

    fun getSdkVersion(): String {
        return BuildConfig.SDK_VERSION
    }
}
