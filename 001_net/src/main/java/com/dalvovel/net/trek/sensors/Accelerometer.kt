/*
 * Reports readings from the device's default accelerometer to a single listener. register()
 * subscribes an internal SensorEventListener at normal delay. Each accelerometer event is rounded
 * per axis and passed to the listener set through setAccelerometerListener, and events that arrive
 * with no listener set are dropped. Delivery continues until unregister() is called.
 */
package com.dalvovel.net.trek.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.util.Locale

class Accelerometer(private val context: Context) {
  private val sensorManager: SensorManager? = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
  private val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
  private var accelerometerListener: AccelerometerListener? = null

  interface AccelerometerListener {
    fun onTranslation(tx: Float, ty: Float, tz: Float)
  }

  private val sensorEventListener = object : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
      if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
      accelerometerListener?.let {
        // Round each axis to two decimals.
        val tx = String.format(Locale.US, "%.2f", event.values[0]).toFloat()
        val ty = String.format(Locale.US, "%.2f", event.values[1]).toFloat()
        val tz = String.format(Locale.US, "%.2f", event.values[2]).toFloat()
        it.onTranslation(tx, ty, tz)
      }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
  }

  fun setAccelerometerListener(accelerometerListener: AccelerometerListener) {
    this.accelerometerListener = accelerometerListener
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
