/*
 * Passes UID2 identity results from the repository to one registered listener. Each
 * getUid2Identity call collects the repository flow on the main thread and hands every emitted
 * Resource to whichever listener is set at that moment, or drops it when none is set.
 */
package com.dalvovel.net.trek.ads.controller.trek

import com.dalvovel.net.dto.trek.response.TrekUid2Identity
import com.dalvovel.net.model.repository.trek.TrekRepository
import com.dalvovel.net.network.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class TrekUid2Controller constructor(private val trekRepository: TrekRepository) {
    private val TAG: String = TrekUid2Controller::class.java.simpleName

    interface OnTrekUid2Listener {
        /**
         * The default body is empty, so implementers override it only when they need results.
         */
        fun onFinished(resource: Resource<TrekUid2Identity>) {}
    }

    private var onTrekUid2Listener: OnTrekUid2Listener? = null

    fun setOnTrekUid2Listener(onTrekUid2Listener: OnTrekUid2Listener) {
        this.onTrekUid2Listener = onTrekUid2Listener
    }

    private val scope: CoroutineScope by lazy {
        // SupervisorJob keeps one failed request from cancelling the others.
        CoroutineScope(Dispatchers.Main + SupervisorJob())
    }


    /**
     * launchIn(this) makes the collection a child of the returned Job, so cancelling that Job
     * stops delivery.
     */
    fun getUid2Identity(hashValue: String, hashType: String): Job {
        return scope.launch {
            trekRepository.getUid2Identity(hashValue, hashType)
                .onEach { event ->
                    onTrekUid2Listener?.onFinished(event)
                }
                .launchIn(this)
        }

    }

}
