/*
 * Fires maxNumberOfAds ad requests with one AdBo and forwards their latest results, combined, to
 * the listener from a coroutine in the given scope.
 */
package com.dalvovel.net.trek.ads.controller.trek

import com.dalvovel.net.dto.trek.request.AdBo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Requests maxNumberOfAds ads and passes the combined results to the listener
 */
internal class TrekAdControllerPostAdsClosure(
    private val maxNumberOfAds: Int,
    private val controller: TrekAdController,
    private val adBo: AdBo
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val postAdFlows = List(maxNumberOfAds) {
            controller.trekRepository.postAd(adBo)
        }
        // Waits until every request flow has emitted, then re-emits on any emission, listing the
        // latest values in request order.
        combine(postAdFlows) {
            it.toList()
        }.onEach {
            controller.onTrekAdListener?.onTrekAds(it)
        }.launchIn(scope)
    }

}
