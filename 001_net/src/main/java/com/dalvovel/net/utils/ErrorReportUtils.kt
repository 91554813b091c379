/*
 * Reports failed ad fetches to an error service, using one controller built over a Retrofit
 * service with the shared OkHttp client and the settings' JSON converter. Each report is tagged
 * with the ad-fetch endpoint before posting.
 */
package com.dalvovel.net.utils

import com.dalvovel.net.controller.error.ErrorReportController
import com.dalvovel.net.dto.error.request.ErrorReport
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAdDto
import com.dalvovel.net.model.repository.error.ErrorReportRepository
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.error.ErrorReportService
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit

object ErrorReportUtils {
    /**
     * Built once, on first use of the object, so the service URL is read from the settings at that
     * moment only.
     */
    private var errorReportController = ErrorReportController(
        ErrorReportRepository(
            Retrofit.Builder()
                .baseUrl(TrekSdkSettingsUtils.getServiceUrl("https://errors.example"))
                .client(RetrofitBuilder.createOkHttpClient())
                .addConverterFactory(TrekSdkSettingsUtils.json.asConverterFactory("application/json".toMediaType()))
                .build()
                .create(ErrorReportService::class.java)
        )
    )

    private const val PATH_POST_AD = "https://ads.example/api/v2/fetch"

    fun sendFetchAdError(errorReport: ErrorReport<AdBo, TrekNativeAdDto>){
        // Sets the ad-fetch path on the report before the controller gets it.
        errorReport.setRequestFullPath(PATH_POST_AD)
        errorReportController.postError(errorReport)
    }
}
