/*
 * Holds an AdBo and posts it through the model's repository when invoked, returning a Response
 * that carries NativeAdData.
 */
package com.dalvovel.net.api_model.mftc

import com.dalvovel.net.dto.mftc.request.AdBo
import com.dalvovel.net.dto.mftc.response.NativeAdData
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal class TrekAdApiModelPostAdDataClosure(private val trekAdApiModel: TrekAdApiModel, private val adBo: AdBo) : suspend (CoroutineScope) -> Response<NativeAdData> {

    override suspend operator fun invoke(scope: CoroutineScope): Response<NativeAdData> {
        // The same captured adBo is sent on every invocation.
        return trekAdApiModel.trekRepository.postAd(adBo)
    }
}
