package com.dalvovel.net.extension

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.util.Log

/**
 * Context Extension
 */

fun Context.memoryCacheSizeBytes(): Int {
    // Target 12.5% of the application's allotted memory and cap of 30 MB which ever is less.
    val maxMemorySize = 30 * 1024 * 1024 // 30 MB

    // Target 12.5% of the application's allotted memory.
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var memoryClass = activityManager.memoryClass

    // Detect if the app has requested a large heap.
    try {
        // If the reflective lookup fails, the standard memoryClass is kept.
        val flagLargeHeap = ApplicationInfo::class.java.getDeclaredField(
            "FLAG_LARGE_HEAP"
        ).getInt(null)
        val largeHeap = applicationInfo.flags and flagLargeHeap != 0
        if (largeHeap) {
            memoryClass = activityManager.largeMemoryClass
        }
    } catch (e: Exception) {
        Log.e("memoryCache", "Unable to reflectively determine large heap size.")
    }

    // Whole megabytes are divided before converting to bytes, so 100 MB gives 12 MB and 256 MB
    // gives 32 MB, which is capped to 30 MB.
    return (memoryClass / 8 * 1024 * 1024).coerceAtMost(maxMemorySize)
}

fun Context.getVersionName(): String {
    try {
        val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        return pInfo.versionName
    } catch (e: Exception) {
    }
    // An empty string means the package lookup threw.
    return ""
}
