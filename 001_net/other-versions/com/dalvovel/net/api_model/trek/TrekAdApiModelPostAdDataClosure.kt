/*
 * Packages posting a single AdBo as a suspend function value taking a CoroutineScope. Invoking it
 * returns the repository's Response, typed as TrekNativeAdDto.
 */
package com.dalvovel.net.api_model.trek

import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAdDto
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal class TrekAdApiModelPostAdDataClosure(
    private val trekAdApiModel: TrekAdApiModel,
    private val adBo: AdBo
) : suspend (CoroutineScope) -> Response<TrekNativeAdDto> {

    override suspend fun invoke(scope: CoroutineScope): Response<TrekNativeAdDto> {
        return trekAdApiModel.trekRepository.postAd(adBo)
    }
}
