/*
 * Starts maxNumberOfAds identical ad requests and reports their latest results together to the
 * view model's listener as one list.
 */
package com.dalvovel.net.viewmodel.trek

import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.network.Resource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class TrekAdViewModelPostAdsClosure(
    private val maxNumberOfAds: Int,
    private val viewModel: TrekAdViewModel,
    private val adBo: AdBo,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val flows: ArrayList<Flow<Resource<TrekNativeAd>>> = ArrayList()
        // Each flow posts the same adBo, so the requests differ only in what the server returns.
        for (index in 0 until maxNumberOfAds) {
            flows += viewModel.trekRepository.postAd(adBo)
        }

        // Combine waits until every flow has emitted once, then emits again whenever any flow
        // emits, so the listener may get several lists.
        combine(flows) { trekResponses ->
            trekResponses.toList()
        }.onEach {
            // Collection runs in the given scope, so invoke returns without waiting for any
            // result.
            viewModel.onTrekAdListener?.onTrekAds(it)
        }.launchIn(coroutineScope)
    }
}
