/*
 * Binds a native ad to a container view by wiring click handlers, an OM ad session, and either a
 * media view or a visibility-based impression tracker, and tears these down again. Callers set the
 * optional media view and then the ad before calling registeredContainerView; registeredChildViews
 * then looks up child views inside that container. Without a media view, impression tracking
 * follows the container's window attachment, registered on attach and dropped on detach. Reporting
 * is skipped when a shared cache already holds the ad's unitInstanceId, and destroy, also run on
 * the activity's ON_DESTROY, releases the tracker, listeners, OM session and media view.
 */
package com.dalvovel.net.trek.ads.ad_view_binding

import android.content.Context
import android.util.Log
import android.view.View
import android.view.View.OnAttachStateChangeListener
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalvovel.net.api_model.trek.TrekAdApiModel
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.extension.getDetectPercent
import com.dalvovel.net.extension.nativeAdClickAction
import com.dalvovel.net.trek.ads.TrekAdListener
import com.dalvovel.net.trek.ads.TrekMediaView
import com.dalvovel.net.trek.om.OmAdSession
import com.dalvovel.net.trek.om.OmCustomReferenceData
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.trek.impression.ImpressionListener
import com.dalvovel.trek.impression.ImpressionManager
import com.dalvovel.trek.impression.ImpressionProvider
import com.dalvovel.trek.impression.ImpressionRequest
import kotlinx.serialization.encodeToString

class NativeAdViewController(context: Context) : LifecycleEventObserver,
    OnAttachStateChangeListener {
    private val TAG = this::class.java.simpleName

    private var trekNativeAd: TrekNativeAd? = null
    internal var trekMediaView: TrekMediaView? = null
    private var lifeCycle: Lifecycle? = null
    /**
     * Created on first access; destroy also touches it, so a session object exists after any
     * destroy call even if nothing was registered.
     */
    private val omAdSession by lazy { OmAdSession() }
    private val trekAdApiModel: TrekAdApiModel = TrekAdApiModel(context)
    private var trekAdListener: TrekAdListener? = null
    private var containerView: View? = null
    private var impressionProvider: ImpressionProvider? = null

    fun setTrekMediaView(trekMediaView: TrekMediaView) {
        this.trekMediaView = trekMediaView
    }

    fun setTrekNativeAd(trekNativeAd: TrekNativeAd) {
        this.trekNativeAd = trekNativeAd
        // Clicks, media events and impressions report to this listener, and setting another ad
        // replaces it.
        trekAdListener = trekNativeAd.trekAdListener
        Log.i(TAG, "Set TrekNativeAd.")
    }

    //*********************** container view section start ******************************************
    fun registeredContainerView(containerView: View) {
        // Without an ad nothing is registered, so setTrekNativeAd must run before this call.
        val trekNativeAd = trekNativeAd ?: return
        //destroy before init
        destroy()
        this.containerView = containerView
        val context = containerView.context
        // A lifecycle is found only when the view's context is a FragmentActivity; otherwise
        // nothing calls destroy on ON_DESTROY, and the caller must call it.
        lifeCycle = (context as? FragmentActivity)?.lifecycle
        lifeCycle?.addObserver(this)
        //om
        omAdSession.also {
            it.setContentUrl(trekNativeAd.contentUrl)
            it.setCustomReferenceData(
                TrekSdkSettingsUtils.json.encodeToString(
                    OmCustomReferenceData(
                        trekNativeAd.contentTitle
                    )
                )
            )
            // The content URL and the title, encoded as JSON reference data, are set before the
            // native session starts on the container.
            it.initNativeAdSession(containerView, trekNativeAd.omRes)
        }
        //Click event
        containerView.setOnClickListener {
            nativeAdClickAction(
                it,
                trekAdApiModel,
                trekAdListener,
                trekNativeAd
            )
        }
        //video
        trekMediaView?.also {
            it.setTrekAdApiModel(trekAdApiModel)
            it.setAdListener(trekAdListener)
            it.setAutoLifeCycle(containerView.context)
            it.applyTrekMediaView(trekNativeAd)
        } ?: run {
            // Without a media view, tracking follows attach state, and registering right away also
            // covers a container that is already attached.
            containerView.addOnAttachStateChangeListener(this)
            registerImpressionManager()
        }
        Log.i(TAG, "Registered ContainerView.")
    }

    fun registeredChildViews(childAdViews: List<View>) {
        val trekNativeAd = trekNativeAd ?: return
        //Click event
        childAdViews.mapNotNull {
            // Each view is matched by id under the registered container, so the first view found
            // with that id gets the listener, and ids not found (or no container yet) are dropped.
            containerView?.findViewById<View>(it.id)
        }.onEach {
            it.setOnClickListener {
                nativeAdClickAction(
                    it,
                    trekAdApiModel,
                    trekAdListener,
                    trekNativeAd
                )
            }
        }
        Log.i(TAG, "Registered child Views.")
    }
    //*********************** container view section end ********************************************
    //------------------------ impression manager start --------------------------------------------
    private fun registerImpressionManager() {
        val trekNativeAd = trekNativeAd ?: return
        val containerView = containerView ?: return
        // Dropping the old provider first keeps at most one tracker per controller when attach
        // fires again.
        unRegisterImpressionManager()
        impressionProvider = ImpressionManager().with(containerView)
        val impressionRequest = ImpressionRequest()
            .setVisibleRangePercent(getDetectPercent(trekNativeAd.impSetting.impDetectPercent))
            .millisInFuture(trekNativeAd.impSetting.impRefreshMillis)
        impressionProvider
            ?.impressionRequest(impressionRequest)
            ?.impressionListener(impressionListener)
            ?.apply()
    }

    private val impressionListener = object : ImpressionListener {
        override fun onImpression(view: View) {
            val trekNativeAd = trekNativeAd ?: return
            val hasImpressed =
                TrekSdkSettingsUtils.getUnitInstanceIdCache()[trekNativeAd.unitInstanceId]
            if (hasImpressed == trekNativeAd.unitInstanceId) {
                return
            }
            trekAdApiModel.getImpressionEvent(trekNativeAd.url_imp)
            trekNativeAd.third_party_imp.forEach {
                trekAdApiModel.getThirdPartyImpressionEvent(it)
            }
            omAdSession.fireImpression()
            trekAdListener?.onAdImpression()
            // Recorded only after all events fire, so later visibility passes for the same
            // unitInstanceId return early.
            TrekSdkSettingsUtils.setUnitInstanceIdCache(trekNativeAd.unitInstanceId)
            Log.i(TAG, "Native Ad Impression Success.")
        }
    }

    private fun unRegisterImpressionManager() {
        impressionProvider?.destroy()
        impressionProvider = null
    }
    //------------------------ impression manager end ----------------------------------------------

    //******************* lifecycle logic section start *********************************************
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY is handled, and other lifecycle events leave tracking as it is.
        if (event == Lifecycle.Event.ON_DESTROY) {
            destroy()
        }
    }
    //******************* lifecycle logic section end ***********************************************

    //************* destroy logic section start *****************************************************
    fun destroy() {
        // The ad, container and click listeners stay set, so destroy can run before each
        // registration and again on ON_DESTROY.
        unRegisterImpressionManager()
        containerView?.removeOnAttachStateChangeListener(this)
        lifeCycle?.removeObserver(this)
        omAdSession.stopAdSession()
        trekMediaView?.destroy()
        Log.i(TAG, "Native Ad destroy.")
    }
    //************* destroy logic section end *******************************************************

    //------------------- OnAttachStateChangeListener Interface override section start ------------
    override fun onViewAttachedToWindow(view: View) {
        // Each re-attach builds a fresh tracker with the ad's current impression settings.
        registerImpressionManager()
    }

    override fun onViewDetachedFromWindow(view: View) {
        // Detaching stops visibility tracking until the view is attached again.
        unRegisterImpressionManager()
    }
    //------------------- OnAttachStateChangeListener Interface override section end --------------
}
