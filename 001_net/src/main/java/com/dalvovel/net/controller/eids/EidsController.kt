/*
 * Runs eid generation and refresh requests through the repository on a main-dispatcher scope and
 * passes every emitted Resource to an optional listener. Each call launches a coroutine whose flow
 * collection is a child started with launchIn, so cancelling the returned Job stops it. The
 * SupervisorJob keeps one failed call from cancelling the shared scope.
 */
package com.dalvovel.net.controller.eids

import com.dalvovel.net.dto.eids.request.EidsGenerationRequestBody
import com.dalvovel.net.dto.eids.request.EidsRefreshRequestBody
import com.dalvovel.net.dto.eids.response.EidsRefreshResponse
import com.dalvovel.net.dto.eids.response.UserEids
import com.dalvovel.net.model.repository.eids.EidsRepository
import com.dalvovel.net.network.Resource
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class EidsController(private val eidsRepository: EidsRepository) {

    private val TAG = EidsController::class.java.simpleName

    /**
     * Built lazily on the first call, so listener callbacks run on the main thread.
     */
    private val scope by lazy { CoroutineScope(Dispatchers.Main + SupervisorJob()) }

    fun generateEids(
        request: EidsGenerationRequestBody,
        listener: OnGenerateListener?
    ): Job {
        return scope.launch {
            // Collection runs even when the listener is null, so the flow is still consumed.
            eidsRepository.generate(request = request)
                .onEach { resource ->
                    listener?.onGenerate(resource)
                }
                .launchIn(this)
        }
    }

    fun refreshEids(
        request: EidsRefreshRequestBody,
        listener: OnRefreshListener?
    ): Job {
        return scope.launch {
            eidsRepository.refresh(request = request)
                .onEach { resource ->
                    listener?.onRefresh(resource)
                }
                .launchIn(this)
        }
    }


    interface OnGenerateListener {
        fun onGenerate(resource: Resource<ArrayList<UserEids>>)
    }

    interface OnRefreshListener {
        fun onRefresh(resource: Resource<EidsRefreshResponse>)
    }
}
