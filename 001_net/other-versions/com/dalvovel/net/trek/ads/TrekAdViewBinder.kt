/*
 * Binds a native ad's container view, and an optional media view, to the view's attach and detach
 * events and to the hosting activity's lifecycle, so media playback and impression tracking pause
 * and resume together. The constructor registers both listeners. bindAdView sets the click action,
 * then either hands the ad to the media view or starts an OM ad session and impression tracking
 * itself. destroy stops everything and unregisters both listeners.
 */
package com.dalvovel.net.trek.ads

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.extension.addObserverExt
import com.dalvovel.net.extension.getDetectPercent
import com.dalvovel.net.extension.removeObserverExt
import com.dalvovel.net.trek.om.OmAdSession
import com.dalvovel.net.trek.om.OmCustomReferenceData
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.trek.impression.ImpressionListener
import com.dalvovel.trek.impression.ImpressionManager
import com.dalvovel.trek.impression.ImpressionProvider
import com.dalvovel.trek.impression.ImpressionRequest
import kotlinx.serialization.encodeToString

class TrekAdViewBinder(
    val containerView: View,
    val trekMediaView: TrekMediaView?,
    val trekNativeAd: TrekNativeAd
) :
    View.OnAttachStateChangeListener, LifecycleEventObserver, ImpressionListener {
    /**
     * Null when the container's context is not a FragmentActivity; then only attach and detach
     * events drive resume and pause.
     */
    private var lifecycle: Lifecycle? = null
    private var impressionProvider: ImpressionProvider? = null

    private var TAG = TrekAdViewBinder::class.java.simpleName

    init {
        val activity = containerView.context as? FragmentActivity
        lifecycle = activity?.lifecycle
        containerView.addOnAttachStateChangeListener(this)

        lifecycle?.addObserverExt(this)
    }

    /**
     * Stops and clears any previous session first, so the ad never keeps two running sessions. The
     * custom reference data is the content title encoded as JSON.
     */
    internal fun initializeOmAdSession() {
        trekNativeAd.omAdSession?.stopAdSession()
        trekNativeAd.omAdSession = null
        val omAdSession = OmAdSession().apply {
            setContentUrl(trekNativeAd.contentUrl)
            setCustomReferenceData(
                TrekSdkSettingsUtils.json.encodeToString(OmCustomReferenceData(trekNativeAd.contentTitle))
            )
            initNativeAdSession(trekNativeAd.omRes)
        }
        trekNativeAd.omAdSession = omAdSession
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
     * Also reached on ON_DESTROY, so the observer removes itself from inside its own callback.
     */
    fun destroy() {
        trekMediaView?.destroy()
        trekNativeAd.omAdSession?.stopAdSession()
        trekNativeAd.omAdSession = null
        impressionProvider?.destroy()
        containerView.removeOnAttachStateChangeListener(this)
        lifecycle?.removeObserverExt(this)
    }

    fun bindAdView() {
        trekNativeAd.setNativeAdClickAction(containerView)
        // The run block executes whenever the safe call yields null, which includes having no
        // media view.
        trekMediaView?.load(trekNativeAd) ?: run {
            initializeOmAdSession()
            trekNativeAd.omAdSession?.registerAdViewAndStart(containerView)
            registeredImpression()
        }
    }

    internal fun registeredImpression() {
        // Destroying the old provider first keeps a single live impression tracker even if this is
        // called repeatedly.
        unRegisterImpressionManager()
        impressionProvider = ImpressionManager()
            .with(containerView = containerView)
        impressionProvider
            ?.impressionRequest(
                ImpressionRequest()
                    .setVisibleRangePercent(
                        visibleRangePercent = trekNativeAd.impSetting.impDetectPercent.getDetectPercent()
                    )
                    .millisInFuture(
                        millisInFuture = trekNativeAd.impSetting.impRefreshMillis
                    )
            )
            ?.impressionListener(impressionListener = trekNativeAd.impressionListener ?: this)
            ?.apply()
    }

    private fun unRegisterImpressionManager() {
        impressionProvider?.destroy()
        impressionProvider = null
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

    /**
     * Called only when this binder was registered as the impression listener.
     */
    override fun onImpression(view: View) {
        trekNativeAd.sendImpressionForNativeAd()
    }

}
