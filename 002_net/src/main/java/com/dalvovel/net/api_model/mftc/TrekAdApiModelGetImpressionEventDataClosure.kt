/*
 * Packages an impression-event request for a fixed URL as a suspend function of a CoroutineScope,
 * so the call waits until the closure is invoked.
 */
package com.dalvovel.net.api_model.mftc

import com.dalvovel.net.dto.tracker.response.RecordDto
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal class TrekAdApiModelGetImpressionEventDataClosure(private val trekAdApiModel: TrekAdApiModel, private val url: String) : suspend (CoroutineScope) -> Response<RecordDto> {

    override suspend operator fun invoke(scope: CoroutineScope): Response<RecordDto> {
        // The repository's Response is returned to the caller unchanged.
        return trekAdApiModel.trekRepository.getImpressionEvent(url)
    }
}
