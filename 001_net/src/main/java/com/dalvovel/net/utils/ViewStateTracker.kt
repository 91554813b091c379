/*
 * Links one native ad's view to impression counting based on how much of it is visible, and to an
 * OM ad session. Creating the tracker replaces the ad's OM factory. Calling launchViewStateTracker
 * with the container then registers attach-state and activity lifecycle callbacks, which lead into
 * resume, pause and destroy. Impressions are watched on the media view once it reports loaded, or
 * on the container at once when there is no media view. onImpression reports each unit instance id
 * only once, using a shared cache.
 */
package com.dalvovel.net.utils

import android.view.View
import android.view.ViewGroup
import androidx.core.view.forEach
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.extension.addObserverExt
import com.dalvovel.net.extension.getDetectPercent
import com.dalvovel.net.extension.removeObserverExt
import com.dalvovel.net.trek.ads.TrekMediaView
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView
import com.dalvovel.net.trek.ads.webview.DalvovelWebView
import com.dalvovel.net.trek.om.TrekOmCustomReferenceData
import com.dalvovel.net.trek.om.TrekOmFactory
import com.dalvovel.trek.impression.ImpressionListener
import com.dalvovel.trek.impression.ImpressionManager
import com.dalvovel.trek.impression.ImpressionProvider
import com.dalvovel.trek.impression.ImpressionRequest
import kotlinx.serialization.encodeToString

class ViewStateTracker(
    private val trekNativeAd: TrekNativeAd,
) : View.OnAttachStateChangeListener, LifecycleEventObserver,
    ImpressionListener {
    private val TAG = ViewStateTracker::class.java.simpleName

    private var containerView: View? = null
    private var trekMediaView: TrekMediaView? = null
    private var impressionProvider: ImpressionProvider? = null
    private var lifecycle: Lifecycle? = null

    init {
        // This runs at construction, so a new OM session exists before launch; initOm stops any
        // session already on the same ad first.
        initOm()
    }

    override fun onViewAttachedToWindow(v: View) {
        resume()
    }

    override fun onViewDetachedFromWindow(v: View) {
        pause()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> resume()
            Lifecycle.Event.ON_PAUSE -> pause()
            Lifecycle.Event.ON_DESTROY -> destroy()
            else -> {}
        }
    }

    fun resume() {
        impressionProvider?.resume()
        trekMediaView?.resume()
    }

    fun pause() {
        impressionProvider?.pause()
        trekMediaView?.pause()
    }

    /**
     * The impression provider is removed first. The friendly obstructions are cleared before the
     * session stops, and the factory is set to null, so later calls through the factory become
     * no-ops.
     */
    fun destroy() {
        destroyImpressionManager()
        lifecycle?.removeObserverExt(this)
        containerView?.removeOnAttachStateChangeListener(this)
        trekNativeAd.trekOmFactory?.removeAllFriendlyObstructions()
        trekNativeAd.trekOmFactory?.stopAdSession()
        trekNativeAd.trekOmFactory = null
        trekMediaView?.destroy()
    }

    fun launchViewStateTracker(containerView: View, trekMediaView: TrekMediaView?) {
        this.trekMediaView = trekMediaView
        containerView.addOnAttachStateChangeListener(this)
        // A lifecycle is only found when the context is a FragmentActivity. Otherwise only attach
        // and detach drive resume and pause, and destroy must be called by the caller.
        lifecycle = (containerView.context as? FragmentActivity)?.lifecycle
        lifecycle?.addObserverExt(this)
        (containerView as? ViewGroup)?.forEach {
            addFriendlyObstruction(it)
        }
        trekNativeAd.setNativeAdClickAction(containerView)
        // The container is stored so that destroy can remove the attach listener later.
        this.containerView = containerView
        if (trekMediaView != null) {
            trekMediaView.setTrekMediaViewListener(object :
                    TrekMediaView.TrekMediaViewListener {
                override fun onLoaded(view: View) {
                    launchImpression(trekMediaView)
                    // Only a loaded web view gets an OM session registered on the media view here.
                    if (view is DalvovelWebView) {
                        buildOmTracker(trekMediaView)
                    } else if (view is DalvovelPlayerView) {
                        trekMediaView.pause()
                        trekMediaView.resume()
                    }
                }
            })
            trekMediaView.load(containerView, trekNativeAd)
        } else {
            // With no media view, impression tracking and OM both use the container right away.
            launchImpression(containerView)
            buildOmTracker(containerView)
        }
    }

    fun addFriendlyObstruction(view: View) {
        trekNativeAd.trekOmFactory?.addFriendlyObstruction(view)
        trekMediaView?.addFriendlyObstruction(view)
    }

    private fun buildOmTracker(view: View) {
        trekNativeAd.trekOmFactory?.registerAdView(view)
        trekNativeAd.trekOmFactory?.startAdSession()
        trekNativeAd.trekOmFactory?.loadedAdEvents()
    }

    private fun initOm() {
        trekNativeAd.trekOmFactory?.stopAdSession()
        trekNativeAd.trekOmFactory = null
        trekNativeAd.trekOmFactory = TrekOmFactory().apply {
            contentUrl = trekNativeAd.contentUrl
            // The custom reference data is the content title, encoded as JSON with the SDK's
            // shared Json instance.
            customReferenceData = TrekSdkSettingsUtils.json.encodeToString(
                TrekOmCustomReferenceData(
                    trekNativeAd.contentTitle
                )
            )
            initNativeAdSession(trekNativeAd.omRes)
        }
    }

    private fun destroyImpressionManager() {
        impressionProvider?.destroy()
        impressionProvider = null
    }

    private fun launchImpression(registerView: View) {
        // The old provider is destroyed first, so repeated loads never leave two providers
        // watching views.
        destroyImpressionManager()
        impressionProvider = ImpressionManager().with(registerView)
        val impressionRequest = ImpressionRequest()
            .setVisibleRangePercent(trekNativeAd.impressionSetting.impDetectPercent.getDetectPercent())
            .millisInFuture(trekNativeAd.impressionSetting.impRefreshMillis)

        // If the ad supplies its own listener, this tracker's onImpression is skipped for this
        // provider.
        val listener: ImpressionListener = trekNativeAd.impressionListener ?: this

        impressionProvider
            ?.impressionRequest(impressionRequest)
            ?.impressionListener(listener)
            ?.viewStateTracker(this)
            ?.apply()
    }

    override fun onImpression(view: View) {
        // Skip when this unit instance has already reported an impression
        if (TrekSdkSettingsUtils.unitInstanceIdCache[trekNativeAd.unitInstanceId] == trekNativeAd.unitInstanceId) return

        // The run block fires the main impression URL and then each third-party URL. It runs when
        // trekMediaView is null, or when its call returns null.
        trekMediaView?.notifyCatrunImpressionOccurred()
            ?: run {
                trekNativeAd.trekAdController?.getImpressionEvent(trekNativeAd.impressionUrl)
                trekNativeAd.thirdPartyImpUrls.forEach {
                    trekNativeAd.trekAdController?.getThirdPartyImpressionEvent(it)
                }
            }
        trekNativeAd.trekOmFactory?.fireImpression()
        trekNativeAd.trekAdListener?.onAdImpression()
        // Caching the id makes the guard at the top return early for any later impression of the
        // same unit instance.
        TrekSdkSettingsUtils.setUnitInstanceIdCache(trekNativeAd.unitInstanceId)
    }
}
