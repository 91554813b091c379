package com.dalvovel.net

import android.content.Context
import android.os.Looper
import com.dalvovel.net.stubs.TrekStubServer
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (the SDK answers on Dispatchers.Main after IO work). */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // Wall-clock timeout. It fails with "timed out" once it passes.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idle() runs only tasks already due and does not move the clock. The sleep lets IO
        // threads post their answers.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

private var server: TrekStubServer? = null

/** TrekAds.applicationContext as the listener of the first initialization sees it. */
var contextAtInitComplete: Context? = null

/**
 * Starts the stand-in server and initializes the SDK against it, as an app does; once a JVM
 * (each test class runs in its own), since the SDK keeps its settings for the process.
 */
fun initializeSdk(clientId: String = "client-1"): TrekStubServer {
    // Later calls in the same JVM return the first server and ignore clientId.
    server?.let { return it }
    val started = TrekStubServer().start()
    server = started
    // The host is set before initialize, so its first requests go to this server.
    TrekSdkSettingsUtils.setServiceHostUrl(started.url)
    var done = false
    TrekAds.initialize(RuntimeEnvironment.getApplication(), clientId, object : TrekAds.OnInitializationCompleteListener {
        override fun onInitializationComplete() { done = true; contextAtInitComplete = TrekAds.applicationContext }
    }, started.url)
    // The listener must have run before initialize returned, or this check fails.
    check(done)
    return started
}
