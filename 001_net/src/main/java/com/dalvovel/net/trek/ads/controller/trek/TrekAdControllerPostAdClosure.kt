/*
 * Hands one ad result, success or failure, to the controller's listener through a suspending
 * callback.
 */
package com.dalvovel.net.trek.ads.controller.trek

import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.network.Resource

internal class TrekAdControllerPostAdClosure(
    private val controller: TrekAdController
) : suspend (Resource<TrekNativeAd>) -> Unit {
    override suspend fun invoke(value: Resource<TrekNativeAd>) {
        // The listener is read at call time, so with none set the result is dropped.
        controller.onTrekAdListener?.onTrekAd(value)
    }

}
