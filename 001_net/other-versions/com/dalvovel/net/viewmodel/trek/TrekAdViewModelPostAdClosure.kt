/*
 * Suspending callback that forwards one ad request result, success or failure, to the view model's
 * onTrekAdListener.
 */
package com.dalvovel.net.viewmodel.trek

import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.network.Resource

internal class TrekAdViewModelPostAdClosure(private val viewModel: TrekAdViewModel) :
    suspend (Resource<TrekNativeAd>) -> Unit {
    override suspend operator fun invoke(trekNativeAdNetworkResult: Resource<TrekNativeAd>) {
        // If no listener is set, the result is dropped.
        viewModel.onTrekAdListener?.onTrekAd(trekNativeAdNetworkResult)
    }
}
