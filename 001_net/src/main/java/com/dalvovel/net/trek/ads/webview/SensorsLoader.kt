/*
 * Forwards accelerometer and gyroscope readings into the WebView's page. Each reading runs a
 * script calling window.WebViewBridge.emit with an 'ACCELEROMETER' or 'GYROSCOPE' event and an
 * x/y/z payload. The init methods create each sensor wrapper and attach its listener, and register
 * and unregister then start or stop only the sensors that exist, so init must come first. destroy
 * stops both sensors and drops them.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.webkit.WebView
import com.dalvovel.net.trek.sensors.Accelerometer
import com.dalvovel.net.trek.sensors.Gyroscope

class SensorsLoader(
    private val context: Context,
    private val webView: WebView
) {
    private var gyroscope: Gyroscope? = null
    private var accelerometer: Accelerometer? = null

    fun initAccelerometer() {
        // Unregistering the previous instance keeps a repeated init from leaving a second listener
        // posting to the page.
        accelerometer?.unregister()
        accelerometer = Accelerometer(context).also { accelerometer ->
            accelerometer.setAccelerometerListener(object : Accelerometer.AccelerometerListener {
                override fun onTranslation(tx: Float, ty: Float, tz: Float) {
                    webView.evaluateJavascript(
                        "javascript:window.WebViewBridge.emit('ACCELEROMETER', { payload: {x: ${tx}, y: ${ty}, z: ${tz}} })"
                    ) {
                        // script result is ignored
                    }
                }
            })
        }
    }

    fun initGyroscope() {
        gyroscope?.unregister()
        gyroscope = Gyroscope(context).also { gyroscope ->
            gyroscope.setGyroscopeListener(object : Gyroscope.GyroscopeListener {
                override fun onRotation(tx: Float, ty: Float, tz: Float) {
                    webView.evaluateJavascript(
                        "javascript:window.WebViewBridge.emit('GYROSCOPE', { payload: {x: ${tx}, y: ${ty}, z: ${tz}} })"
                    ) {
                        // script result is ignored
                    }
                }
            })
        }
    }


    fun register() {
        gyroscope?.register()
        accelerometer?.register()
    }

    fun unregister() {
        gyroscope?.unregister()
        accelerometer?.unregister()
    }

    fun destroy() {
        unregister()

        gyroscope = null
        accelerometer = null
    }
}
