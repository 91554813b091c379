/*
 * Shows one ad inside a constraint layout, either as a web page or as a video player, based on
 * whether the ad data carries a VAST tag. Callers chain the setters for the API model, listener
 * and lifecycle, then call applyTrekMediaView, which clears any earlier content, registers for
 * lifecycle events and builds the matching child view. A shared impression provider watches the
 * view's visibility. It reports the impression once per unit instance id through a process-wide
 * cache, and it plays or pauses content as visibility crosses a threshold. Lifecycle destroy and
 * pause events route to destroy and pause.
 */
package com.dalvovel.net.trek.ads

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalvovel.net.R
import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.databinding.ViewTrekMediaBinding
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.extension.getDetectPercent
import com.dalvovel.net.extension.setBackgroundHolder
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView
import com.dalvovel.net.trek.ads.webview.DalvovelWebView
import com.dalvovel.net.trek.ads.webview.IDalvovelWebViewListener
import com.dalvovel.net.trek.om.OmAdSession
import com.dalvovel.net.trek.om.OmCustomReferenceData
import com.dalvovel.net.utils.trek_sdk_settings.TrekSdkSettingsUtils
import com.dalvovel.trek.impression.ImpressionListener
import com.dalvovel.trek.impression.ImpressionManager
import com.dalvovel.trek.impression.ImpressionProvider
import com.dalvovel.trek.impression.ImpressionRequest
import com.google.gson.Gson

class TrekMediaView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs),
    LifecycleEventObserver {

    private lateinit var viewBinding: ViewTrekMediaBinding

    private var lifeCycle: Lifecycle? = null

    private var impressionProvider: ImpressionProvider? = null

    private var trekAdApiModel: TrekAdApiModel? = null

    private var trekAdListener: TrekAdListener? = null

    private val omAdSession = OmAdSession()

    private var dalvovelPlayerView: DalvovelPlayerView? = null

    private var dalvovelWebView: DalvovelWebView? = null


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_trek_media, this)
        viewBinding = ViewTrekMediaBinding.bind(view)
    }

    fun setTrekAdApiModel(trekAdApiModel: TrekAdApiModel): TrekMediaView {
        this.trekAdApiModel = trekAdApiModel
        return this
    }

    fun setAdListener(trekAdListener: TrekAdListener?): TrekMediaView {
        this.trekAdListener = trekAdListener
        return this
    }


    /**
     * Only a FragmentActivity context yields a lifecycle; any other context leaves it null, so no
     * lifecycle events reach this view. Call this before applyTrekMediaView, because the observer
     * is registered there.
     */
    fun setAutoLifeCycle(context: Context): TrekMediaView {
        this.lifeCycle = (context as? FragmentActivity)?.lifecycle
        return this
    }

    fun applyTrekMediaView(adData: AdData) {
        // Tearing down first lets applyTrekMediaView be called again without stacking child views,
        // observers or a running OM session.
        destroy()

        lifeCycle?.addObserver(this)


        // set bg placeholder
        viewBinding.backgroundHolder.setBackgroundHolder(trekAdApiModel, trekAdListener, adData)

        // A null or empty tag, for example "", selects the web path; any other string selects the
        // player.
        if (adData.suprAdSrc.vastTag == null || adData.suprAdSrc.vastTag == "") {
            // set webview
            this.omAdSession.setContentUrl(adData.contentUrl)
            // The custom reference data is the content title serialized to JSON.
            val customRefSting = Gson().toJson(OmCustomReferenceData(adData.contentTitle))
            this.omAdSession.setCustomReferenceData(customRefSting)
            // Only the web path sets up the OM session, and it does so before the web view exists.
            // destroy stops the session on both paths.
            this.omAdSession.initNativeAdSession(this, adData.omRes)
            setDalvovelWebView(adData)
        } else {
            // set player
            setDalvovelPlayerView(adData)
        }

    }

    /**
     * Nulls both child fields, so pause and resume do nothing until the next apply.
     * impressionProvider is kept and reused by setImpressionManager.
     */
    fun destroy() {
        lifeCycle?.removeObserver(this)
        omAdSession.stopAdSession()

        dalvovelPlayerView?.let {
            it.releaseAbandonAudioFocus()
            it.releasePlayer()
            // The player is looked up by its id and removed only if the root still holds it.
            val playerView = viewBinding.root.getViewById(it.id)
            if (null != playerView) {
                viewBinding.root.removeView(playerView)
            }
            dalvovelPlayerView = null
        }

        dalvovelWebView?.let {
            viewBinding.root.removeView(it)
            it.destroy()
            dalvovelWebView = null
        }
    }

    /**
     * Only the player reacts; the web view has no pause call here.
     */
    fun pause() {
        dalvovelPlayerView?.let {
            it.pause()
        }
    }

    fun resume() {
        dalvovelPlayerView?.let {
            it.play()
        }

        dalvovelWebView?.let {
            it.onResume()
        }
    }


    /**
     * The player spans the full width, wraps its height and is centered by all four parent
     * constraints. Impression tracking starts at once on this path, while the web path waits for
     * its first page load.
     */
    private fun setDalvovelPlayerView(adData: AdData) {
        dalvovelPlayerView = DalvovelPlayerView(context, null)

        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID
        layoutParams.endToEnd = LayoutParams.PARENT_ID
        layoutParams.startToStart = LayoutParams.PARENT_ID
        layoutParams.topToTop = LayoutParams.PARENT_ID

        dalvovelPlayerView?.let {
            it.layoutParams = layoutParams
            this.addView(it)
            // This branch runs only with a non-empty tag, so the empty fallback only satisfies the
            // nullable type.
            it.setVastTag(adData.suprAdSrc.vastTag ?: "")


            setImpressionManager(adData)
        }
    }

    private fun setDalvovelWebView(adData: AdData) {
        dalvovelWebView = DalvovelWebView(context, null)

        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID
        layoutParams.endToEnd = LayoutParams.PARENT_ID
        layoutParams.startToStart = LayoutParams.PARENT_ID
        layoutParams.topToTop = LayoutParams.PARENT_ID

        dalvovelWebView?.let {
            it.layoutParams = layoutParams
            // Index 0 puts the web view first in drawing order, so the inflated background holder
            // covers it until the holder fades out.
            this.addView(it, 0)
            it.setDalvovelWebViewListener(object : IDalvovelWebViewListener {
                override fun onSendUrlClc(urlClcString: String) {
                    trekAdApiModel?.getClickEvent(urlClcString)
                }

                override fun onPageFirstLoadFinished() {
                    // Fades the placeholder to fully transparent over 300 ms, revealing the page
                    // under it.
                    viewBinding.backgroundHolder.animate().alpha(0f).duration = 300L
                    setImpressionManager(adData)
                }

                override fun onClicked() {
                    trekAdListener?.onAdClicked()
                }

            })?.reSizeForWebView(
                adData.suprAdSrc.width,
                adData.suprAdSrc.height
            )?.loadUrlAd(adData.suprAdSrc.widget_url)
        }
    }

    /**
     * ON_RESUME resumes only impression tracking; playback comes back through the visibility
     * callback, not here.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                destroy()
            }
            Lifecycle.Event.ON_PAUSE -> {
                pause()
            }
            Lifecycle.Event.ON_RESUME -> {
                impressionProvider?.resume()
            }
            else -> {

            }
        }
    }

    /**
     * Builds a request from the ad's detect percent and refresh interval. The provider is created
     * on first use and reused for later ads.
     */
    private fun setImpressionManager(adData: AdData) {
        val requestBuilder = ImpressionRequest()
            .setVisibleRangePercent(
                adData.impSetting.impDetectPercent.getDetectPercent()
            )
            .millisInFuture(adData.impSetting.impRefreshMillis)

        if (impressionProvider == null) {
            impressionProvider = ImpressionManager().with(this)
        }
        val provider = impressionProvider?.impressionRequest(requestBuilder)
        provider?.impressionListener(object : ImpressionListener {
            override fun onImpression(view: View) {
                // skip units whose impression was already recorded
                if (TrekSdkSettingsUtils.unitInstanceIdCache[adData.unitInstanceId] == adData.unitInstanceId) return
                dalvovelWebView?.notifyCatRunRecordImpression()
                omAdSession.fireImpression()
                trekAdListener?.onAdImpression()
                TrekSdkSettingsUtils.setUnitInstanceIdCache(adData.unitInstanceId)
            }

            override fun onRatio(ratio: Double) {
                // The ratio is scaled and truncated, for example 0.427 becomes 42.
                dalvovelWebView?.calculateRollingParallax((ratio * 100).toInt())
            }

            override fun onVisibleRangePercent(percent: Double) {
                // A value of 0.5 or more plays or resumes; for example 0.6 resumes and 0.4 pauses.
                if (percent >= 0.5) {
                    resume()
                } else {
                    pause()
                }
            }
        })?.apply()

    }


}
