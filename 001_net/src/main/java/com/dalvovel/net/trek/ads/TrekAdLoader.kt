/*
 * Turns a TrekAdRequest plus device and user data into an AdBo and hands it to a TrekAdController,
 * which reports results back through a callback that the nested Builder installs. The Builder sets
 * up two Retrofit TrekService instances, wraps them in a TrekRepository and a controller, and
 * registers its callback before any load call can run. loadAd and loadAds first check that a
 * client id exists, then store any eids into the user info, then assemble the AdBo. Each loaded ad
 * is given the caller's listener and the shared controller before it is delivered.
 */
package com.dalvovel.net.trek.ads

import android.content.Context

import androidx.annotation.IntRange

import com.dalvovel.net.BuildConfig
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.request.Payload
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.model.repository.trek.TrekRepository
import com.dalvovel.net.network.Resource
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.trek.TrekService
import com.dalvovel.net.trek.TrekDataKey
import com.dalvovel.net.trek.ads.controller.trek.TrekAdController
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.EidsUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.net.utils.UserInfoUtils
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory

import okhttp3.MediaType.Companion.toMediaType

import retrofit2.Retrofit

/**
 * Keeps the Builder itself rather than copies, reading placeUid and the controller from it on each
 * load call.
 */
class TrekAdLoader(private val build: Builder) {
    /**
     * Load single ad.
     */
    fun loadAd(trekAdRequest: TrekAdRequest) {
        // Fails before any request is built if no client id is configured.
        checkClientId()
        // Runs before getAdBo so the eid list is already stored in UserInfoUtils when getUserInfo
        // is read.
        checkEidList()
        val trekAdBo = getAdBo(trekAdRequest)
        build.trekAdController.postAd(trekAdBo)
    }

    /**
     * Load multiple ads, up to [maxNumberOfAds].
     */
    fun loadAds(
        trekAdRequest: TrekAdRequest,
        @IntRange(from = 2L, to = 5L) maxNumberOfAds: Int,
    ) {
        checkClientId()
        checkEidList()
        val trekAdBo = getAdBo(trekAdRequest)
        // The 2 to 5 range is only a lint annotation, so any other value still reaches postAds
        // unchanged.
        build.trekAdController.postAds(trekAdBo, maxNumberOfAds)
    }

    /**
     * Device and user info are fetched anew on every call, while placeUid comes from the Builder
     * and the payload fields come straight from the request.
     */
    private fun getAdBo(trekAdRequest: TrekAdRequest): AdBo {
        return AdBo(
            device = DeviceUtils.getDevice(),
            user = UserInfoUtils.getUserInfo(),
            sdkVersion = "android_5.0.3-beta-1",
            sdkVersionCode = BuildConfig.SDK_VERSION_CODE.toInt(),
            mediationVersion = trekAdRequest.getMediationVersion(),
            mediationVersionCode = trekAdRequest.getMediationVersionCode(),
            placeUid = build.placeUid,
            payload = Payload(
                category = trekAdRequest.getCategory(),
                contentUrl = trekAdRequest.getContentUrl(),
                contentTitle = trekAdRequest.getContentTitle(),
                meta = trekAdRequest.getMeta(),
            )
        )
    }

    class Builder(private val context: Context, placeUid: String) {
        internal var placeUid: String

        private var trekAdListener: TrekAdListener? = null

        /**
         * Reads trekAdListener when a result arrives, not when it is created, so a listener set
         * through withAdListener after build() still receives results.
         */
        private val onTrekAdListener = object : TrekAdController.OnTrekAdListener {
            override fun onTrekAd(resource: Resource<TrekNativeAd>) {
                when (resource) {
                    is Resource.Success -> {
                        // A success whose data is null, like an error whose message is null, is
                        // dropped with no callback at all.
                        resource.data?.let { trekNativeAd ->
                            trekNativeAd.trekAdListener = trekAdListener
                            trekNativeAd.trekAdController = trekAdController
                            trekAdListener?.onAdLoaded(trekNativeAd)
                        } ?: return
                    }
                    is Resource.Error -> {
                        resource.errorMessage?.let { errorMessage ->
                            trekAdListener?.onAdFailedToLoad(errorMessage)
                        } ?: return
                    }
                }
            }

            override fun onTrekAds(resources: List<Resource<TrekNativeAd>>) {
                if (resources.isEmpty()) return
                val trekNativeAds = resources.mapNotNull { it.data }
                val errorMessages = resources.mapNotNull { it.errorMessage }
                // Successes take priority: with two ads and one error, onAdsLoaded gets the two
                // ads and the error message is never reported; onAdsFailedToLoad fires only when
                // no ad came back.
                if (trekNativeAds.isNotEmpty()) {
                    trekNativeAds.forEach { trekNativeAd ->
                        trekNativeAd.apply {
                            this.trekAdListener = this@Builder.trekAdListener
                            this.trekAdController = this@Builder.trekAdController
                        }
                    }
                    trekAdListener?.onAdsLoaded(trekNativeAds)
                } else if (errorMessages.isNotEmpty()) {
                    trekAdListener?.onAdsFailedToLoad(errorMessages)
                } else return
            }
        }

        /**
         * The order here is required: the controller must exist before initTrekAdListener uses it,
         * or the lateinit access throws UninitializedPropertyAccessException. onTrekAdListener is
         * declared above this block, so it is already initialized when registered.
         */
        init {
            this.placeUid = placeUid
            initTrekController()
            initTrekAdListener()
        }

        internal lateinit var trekAdController: TrekAdController

        private fun initTrekController() {
            // A blank configured URL falls back to the built-in default host.
            val trekApiUrl = TrekSdkSettingsUtils.getTrekApiUrl()
                .ifBlank { "https://ads-api.example" }
            val retrofit = Retrofit.Builder()
                .baseUrl(trekApiUrl)
                .client(RetrofitBuilder.createOkHttpClient())
                .addConverterFactory(
                    TrekSdkSettingsUtils.json.asConverterFactory(
                        "application/json".toMediaType()
                    )
                )
                .build()
            val trekService = retrofit.create(TrekService::class.java)

            // Second service always targets the default host and uses Retrofit's default client
            val stagingRetrofit = Retrofit.Builder()
                .baseUrl("https://ads-api.example")
                .addConverterFactory(
                    TrekSdkSettingsUtils.json.asConverterFactory(
                        "application/json".toMediaType()
                    )
                )
                .build()
            val stagingTrekService = stagingRetrofit.create(TrekService::class.java)
            val trekRepository = TrekRepository(trekService, stagingTrekService)
            trekAdController = TrekAdController(trekRepository)
        }

        private fun initTrekAdListener() {
            trekAdController.setOnTrekAdListener(onTrekAdListener)
        }

        /**
         * Passing null removes the listener, after which every result is silently ignored.
         */
        fun withAdListener(trekAdListener: TrekAdListener?): Builder {
            this.trekAdListener = trekAdListener
            return this
        }

        fun build(): TrekAdLoader {
            return TrekAdLoader(this)
        }
    }

    private fun checkClientId() {
        val clientId = TrekSdkSettingsUtils.getClientId()
        // Throws IllegalArgumentException carrying TrekDataKey.INITIALIZED_INCORRECTLY, which
        // surfaces directly to the caller of loadAd or loadAds.
        if (clientId.isEmpty()) throw IllegalArgumentException(TrekDataKey.INITIALIZED_INCORRECTLY)
    }

    private fun checkEidList() {
        val userEidList = EidsUtils.getEidList()
        // An empty list leaves any eids stored earlier in UserInfoUtils untouched rather than
        // clearing them.
        if (userEidList.isEmpty()) return
        UserInfoUtils.setUserEidsItemList(userEidList)
    }
}
