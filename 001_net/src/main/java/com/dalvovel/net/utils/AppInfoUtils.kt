/*
 * Caches the app's package name and a version label; init must run before either property is read,
 * or reading them throws UninitializedPropertyAccessException.
 */
package com.dalvovel.net.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

@Suppress("DEPRECATION")
object AppInfoUtils {
  lateinit var appId: String
    private set
  lateinit var appVersion: String
    private set

  private lateinit var packageInfo: PackageInfo

  fun init(context: Context) {
    appId = context.packageName
    packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.packageManager.getPackageInfo(
        appId,
        PackageManager.PackageInfoFlags.of(0)
      )
    } else {
      context.packageManager.getPackageInfo(appId, 0)
    }
    // The label is the version name followed by the version code in brackets, for example
    // "1.2.0(42)"; before API 28 the int versionCode is used.
    appVersion = "${packageInfo.versionName}(${
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode
      else packageInfo.versionCode
    })"
  }
}
