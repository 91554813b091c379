/*
 * Suspending callback for a third-party impression-event request that ignores the returned
 * response body.
 */
package com.dalvovel.net.viewmodel.trek

import okhttp3.ResponseBody

internal class TrekAdViewModelGetThirdPartyImpressionEventClosure : suspend (ResponseBody) -> Unit {
    override suspend operator fun invoke(responseBody: ResponseBody) {
        // The response is not used.
    }
}
