/*
 * Runs the repository's UID2 identity request on a main-thread coroutine scope and passes every
 * emitted resource to the one registered listener. Set the listener first, because a listener set
 * later only receives the emissions that come after it.
 */
package com.dalvovel.net.trek.ads.controller.trek

import com.dalvovel.net.dto.trek.response.Uid2Identity
import com.dalvovel.net.model.repository.uid2.Uid2Repository
import com.dalvovel.net.network.Resource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class Uid2Controller(
    private val uid2Repository: Uid2Repository
) {
    private val TAG = Uid2Controller::class.java.simpleName

    private var onUid2Listener: OnUid2Listener? = null
    /**
     * SupervisorJob keeps one failed request from cancelling the scope, so later requests can
     * still launch.
     */
    private val scope by lazy { CoroutineScope(Dispatchers.Main + SupervisorJob()) }

    interface OnUid2Listener {
        fun onGetUid2IdentityCompleted(resource: Resource<Uid2Identity>) { }
    }

    fun setOnUid2Listener(onUid2Listener: OnUid2Listener) {
        this.onUid2Listener = onUid2Listener
    }

    /**
     * The returned Job is the parent of the flow collection, so cancelling it stops delivery to
     * the listener.
     */
    fun getUid2Identity(path: String, hashValue: String, hashType: String): Job = scope.launch {
        uid2Repository.getUid2Identity(path, hashValue, hashType)
            .onEach { onUid2Listener?.onGetUid2IdentityCompleted(it) }
            .launchIn(this)
    }
}
