/*
 * Reports readings from the device's default gyroscope to a single listener through onRotation.
 * register() subscribes an internal SensorEventListener at normal delay, and each gyroscope event
 * is rounded per axis before it is forwarded. Events are dropped while no listener is set, and
 * unregister() stops delivery.
 */
package com.dalvovel.net.trek.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.util.Locale

class Gyroscope(private val context: Context) {
  private val sensorManager: SensorManager? =
    context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
  private val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
  private var gyroscopeListener: GyroscopeListener? = null

  interface GyroscopeListener {
    fun onRotation(tx: Float, ty: Float, tz: Float)
  }

  private val sensorEventListener = object : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
      if (event.sensor.type != Sensor.TYPE_GYROSCOPE) return
      gyroscopeListener?.let {
        // Round each axis to two decimals.
        val rx = String.format(Locale.US, "%.2f", event.values[0]).toFloat()
        val ry = String.format(Locale.US, "%.2f", event.values[1]).toFloat()
        val rz = String.format(Locale.US, "%.2f", event.values[2]).toFloat()
        it.onRotation(rx, ry, rz)
      }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
  }

  fun setGyroscopeListener(gyroscopeListener: GyroscopeListener) {
    this.gyroscopeListener = gyroscopeListener
  }

  fun register() {
    sensorManager?.registerListener(
      sensorEventListener,
      sensor,
      SensorManager.SENSOR_DELAY_NORMAL
    )
  }

  fun unregister() {
    sensorManager?.unregisterListener(sensorEventListener)
  }
}
