/*
 * Binds the Play services identifier service, waits up to 10 seconds for its binder, and makes one
 * raw Binder transaction that returns the id string; the service is unbound on every path after a
 * successful bind.
 */
package com.dalvovel.net.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Reads the Google advertising id from Google Play services' identifier service,
 * without the play-services library. Blocks: call it off the main thread.
 */
object AdvertisingIdClientUtils {
    private const val SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START"
    private const val SERVICE_PACKAGE = "com.google.android.gms"
    private const val SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"

    fun getAdvertisingIdInfoCase1(context: Context): String {
        // onServiceConnected is delivered on the main thread, so waiting there could never receive
        // the binder.
        check(Looper.myLooper() != Looper.getMainLooper()) { "Cannot be called from the main thread" }
        // Capacity 1 with offer keeps only the first binder; a later reconnection's binder is
        // ignored.
        val binders = LinkedBlockingQueue<IBinder>(1)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                service?.let { binders.offer(it) }
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        val intent = Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE)
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw IOException("Google Play services not available")
        }
        try {
            // A null from poll means no connection within 10 seconds.
            val binder = binders.poll(10, TimeUnit.SECONDS) ?: throw IOException("Timed out binding the advertising id service")
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken(SERVICE_DESCRIPTOR)
                // The request holds only the interface token; readException rethrows any exception
                // the service wrote, and a null id is returned as an empty string.
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
                reply.readException()
                return reply.readString() ?: ""
            } finally {
                // Parcels are recycled even when the transaction throws.
                reply.recycle()
                data.recycle()
            }
        } finally {
            context.unbindService(connection)
        }
    }
}
