/*
 * Runs TrekRepository ad requests and tracking-URL calls in background coroutines, so callers
 * never handle coroutines themselves. Each public method launches one job in a shared, lazily
 * built scope and returns that Job. Ad results come back through an optional OnTrekAdListener,
 * while tracking calls drop any flow error.
 */
package com.dalvovel.net.trek.ads.controller.trek

import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.model.repository.trek.TrekRepository
import com.dalvovel.net.network.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class TrekAdController internal constructor(
    internal val trekRepository: TrekRepository,
     ){

    private val TAG = TrekAdController::class.java.simpleName

    /**
     * Built by TrekAdControllerScopeClosure on first access, so no scope exists until a method is
     * first called.
     */
    private val scope by lazy<CoroutineScope>(TrekAdControllerScopeClosure)

    /**
     * Both callbacks have empty default bodies, so a listener overrides only the one it needs.
     */
    interface OnTrekAdListener {
        fun onTrekAd(resource: Resource<TrekNativeAd>) {}
        fun onTrekAds(resources: List<Resource<TrekNativeAd>>) {}
    }

    internal var onTrekAdListener: OnTrekAdListener? = null

    fun setOnTrekAdListener(onTrekAdListener: OnTrekAdListener) {
        this.onTrekAdListener = onTrekAdListener
    }

    fun postAds(adBo: AdBo, maxNumberOfAds: Int) =
        scope.launch(block = TrekAdControllerPostAdsClosure(maxNumberOfAds, this, adBo))

    /**
     * Each emission is handed to TrekAdControllerPostAdClosure with this controller, and the flow
     * is collected as a child of the launched job.
     */
    fun postAd(adBo: AdBo) = scope.launch {
        trekRepository.postAd(adBo)
            .onEach(TrekAdControllerPostAdClosure(this@TrekAdController))
            .launchIn(this)
    }

    /**
     * The empty catch ends the flow quietly on failure instead of failing the job; the three
     * methods below work the same way.
     */
    fun getClickEvent(url: String) = scope.launch {
        trekRepository.getClickEvent(url)
            .catch { }
            .launchIn(this)
    }

    fun getThirdPartyClickEvent(url: String) = scope.launch {
        trekRepository.getThirdPartyClickEvent(url)
            .catch { }
            .launchIn(this)
    }

    fun getImpressionEvent(url: String) = scope.launch {
        trekRepository.getImpressionEvent(url)
            .catch { }
            .launchIn(this)
    }

    fun getThirdPartyImpressionEvent(url: String) = scope.launch {
        trekRepository.getThirdPartyImpressionEvent(url)
            .catch { }
            .launchIn(this)
    }
}
