/*
 * Wraps the repository's getOmJs call as a suspend function of a CoroutineScope; unlike the event
 * closures, it stores no URL.
 */
package com.dalvovel.net.api_model.mftc

import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

internal class TrekAdApiModelGetOmJSDataClosure(private val trekAdApiModel: TrekAdApiModel) : suspend (CoroutineScope) -> Response<ResponseBody> {

    override suspend operator fun invoke(scope: CoroutineScope): Response<ResponseBody> {
        // The ResponseBody is passed back raw, without parsing.
        return trekAdApiModel.trekRepository.getOmJs()
    }
}
