/*
 * Wraps a TrekRepository so callers can request native ads, fire click and impression tracking
 * URLs, and load OM JS. Each call starts a coroutine in one shared scope and returns its Job. That
 * coroutine collects the repository's flow as a child. Results are handed to closures that receive
 * this view model, so they can reach the two listener fields. destroy cancels the shared scope.
 */
package com.dalvovel.net.viewmodel.trek

import android.content.Context
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.model.repository.trek.TrekRepository
import com.dalvovel.net.network.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class TrekAdViewModel constructor(
    context: Context,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()),
    internal val trekRepository: TrekRepository =
        TrekRepository(context)
) {
    private val TAG = TrekAdViewModel::class.java.simpleName
    /**
     * Internal, so result closures given this view model can reach it; set before postAd, postAds
     * or getOmJS.
     */
    internal var onTrekAdListener: OnTrekAdListener? = null
    internal var onOmJsListener: OnOmJsListener? = null

    fun setOnTrekAdListener(onTrekAdListener: OnTrekAdListener) {
        this.onTrekAdListener = onTrekAdListener
    }

    fun setOnOmJsListener(onOmJsListener: OnOmJsListener) {
        this.onOmJsListener = onOmJsListener
    }

    fun postAds(adBo: AdBo, maxNumberOfAds: Int): Job =
        scope.launch(block = TrekAdViewModelPostAdsClosure(maxNumberOfAds, this, adBo))

    fun postAd(adBo: AdBo): Job = scope.launch {
        // launchIn(this) makes collection a child of the returned Job, so cancelling that Job or
        // calling destroy stops it.
        trekRepository.postAd(adBo).onEach(TrekAdViewModelPostAdClosure(this@TrekAdViewModel))
            .launchIn(this)
    }

    fun getClickEvent(url: String): Job = scope.launch {
        // The flow is collected only to run it; emitted values are ignored.
        trekRepository.getClickEvent(url).onEach { }.launchIn(this)
    }

    fun getThirdPartyClickEvent(url: String): Job = scope.launch {
        trekRepository.getThirdPartyClickEvent(url)
            .onEach(TrekAdViewModelGetThirdPartyClickEventClosure()).launchIn(this)
    }

    fun getImpressionEvent(url: String): Job = scope.launch {
        trekRepository.getImpressionEvent(url).onEach { }.launchIn(this)
    }

    fun getThirdPartyImpressionEvent(url: String): Job = scope.launch {
        trekRepository.getThirdPartyImpressionEvent(url)
            .onEach(TrekAdViewModelGetThirdPartyImpressionEventClosure())
            .launchIn(this)
    }

    fun getOmJS(): Job = scope.launch {
        trekRepository.getOmJs().onEach(TrekAdViewModelGetOmJSClosure(this@TrekAdViewModel))
            .launchIn(this)
    }

    /**
     * With the default scope, cancelling its job also makes any later launch start already
     * cancelled.
     */
    fun destroy() = scope.cancel()

    interface OnTrekAdListener {
        // Empty default bodies let a listener override only the single-ad or the multi-ad
        // callback.
        fun onTrekAd(resource: Resource<TrekNativeAd>) {}
        fun onTrekAds(resources: List<Resource<TrekNativeAd>>) {}
    }

    interface OnOmJsListener {
        fun onOmJs(js: String)
    }
}
