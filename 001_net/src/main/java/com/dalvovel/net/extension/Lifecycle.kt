/*
 * Registers and unregisters observers on the main dispatcher with immediate dispatch, so the call
 * runs inline on the main thread and is posted there from other threads.
 */
package com.dalvovel.net.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun Lifecycle.addObserverExt(observer: LifecycleObserver) {
    CoroutineScope(Dispatchers.Main.immediate).launch {
        addObserver(observer)
    }
}

fun Lifecycle.removeObserverExt(observer: LifecycleObserver) {
    CoroutineScope(Dispatchers.Main.immediate).launch {
        removeObserver(observer)
    }
}
