/*
 * Shows one banner ad as a web view layered under a placeholder background, with Open Measurement
 * and impression tracking tied to the same ad data. applyBannerAd is the entry point: it first
 * tears down any previous ad, then registers for the host activity's lifecycle, starts the OM
 * session and creates and loads a new web view. When the page finishes loading, the placeholder
 * fades out and impression detection starts. The first qualifying impression per unit instance is
 * reported to the web view, the OM session and the listener. destroy() undoes the lifecycle, OM
 * and web view setup, and runs on the activity's ON_DESTROY.
 */
package com.dalvovel.net.trek.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.dalvovel.net.R
import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.databinding.ViewTrekBannerBinding
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.extension.getDetectPercent
import com.dalvovel.net.extension.resize
import com.dalvovel.net.extension.setBackgroundHolder
import com.dalvovel.net.trek.ads.webview.DalvovelWebView
import com.dalvovel.net.trek.om.OmAdSession
import com.dalvovel.net.trek.om.TrekOmCustomReferenceData
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.trek.impression.ImpressionListener
import com.dalvovel.trek.impression.ImpressionManager
import com.dalvovel.trek.impression.ImpressionProvider
import com.dalvovel.trek.impression.ImpressionRequest
import com.google.gson.Gson

class TrekBannerView : ConstraintLayout, LifecycleEventObserver {
    private val TAG: String = TrekBannerView::class.java.simpleName
    private lateinit var viewBinding: ViewTrekBannerBinding
    private var dalvovelWebView: DalvovelWebView? = null
    private var trekAdListener: TrekAdListener? = null
    /**
     * Created once in the constructor and reused by every applyBannerAd call, which stops it in
     * destroy() before starting it again.
     */
    private lateinit var omAdSession: OmAdSession
    private lateinit var trekAdApiModel: TrekAdApiModel
    /**
     * Kept across ads, so later page loads reuse the same provider with a new request and
     * listener.
     */
    private var impressionProvider: ImpressionProvider? = null

    private var lifeCycle: Lifecycle? = null
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        trekAdApiModel = TrekAdApiModel(context)
        omAdSession = OmAdSession()
        LayoutInflater.from(context).inflate(R.layout.view_trek_banner, this).also {
            viewBinding = ViewTrekBannerBinding.bind(it)
        }
    }

    fun setTrekAdListener(trekAdListener: TrekAdListener?) : TrekBannerView{
        this.trekAdListener = trekAdListener
        return this
    }

    fun applyBannerAd(@NonNull adData: AdData) {
        // Clears the previous ad's observer, OM session and web view so that repeated calls never
        // leave two web views in the layout.
        destroy()

        viewBinding.backgroundHolder.setBackgroundHolder(trekAdApiModel, trekAdListener, adData)
        // Lifecycle tracking only works when the view's context is a FragmentActivity; with any
        // other context the ad is torn down only by an explicit destroy().
        lifeCycle = (context as? FragmentActivity)?.lifecycle
        lifeCycle?.addObserver(this)

        omAdSession.apply {
            setContentUrl(adData.contentUrl)
            setCustomReferenceData(Gson().toJson(TrekOmCustomReferenceData(adData.contentTitle)))
            initNativeAdSession(this@TrekBannerView, adData.omRes)
        }

        setDalvovelWebView(adData)
    }



    fun destroy() {
        lifeCycle?.removeObserver(this)
        omAdSession.stopAdSession()
        // The null check and reset let destroy() run twice, for example from applyBannerAd and
        // then ON_DESTROY, without removing the web view again.
        dalvovelWebView?.let { dalvovelWebView ->
            viewBinding.root.removeView(dalvovelWebView)
            dalvovelWebView.destroy()
            this.dalvovelWebView = null
        }

        Log.i(TAG,"Banner Ad destroy.")
    }

    private fun setDalvovelWebView(adData: AdData) {
        dalvovelWebView = DalvovelWebView(context, null)
        LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }.also {
            dalvovelWebView?.layoutParams = it
        }
        // Index 0 makes the web view the first child, so it draws beneath the inflated placeholder
        // until that fades out.
        addView(dalvovelWebView, 0)

        dalvovelWebView?.setDalvovelWebViewListener(object : DalvovelWebView.DalvovelWebViewListener {
            override fun onPageLoaded() {
                // Only the alpha changes; the placeholder stays in the layout, transparent, after
                // the 300 ms fade.
                viewBinding.backgroundHolder.animate().alpha(0f).setDuration(300)
                // Impression detection starts only after the page has loaded, so a blank web view
                // cannot count as viewed.
                setImpressionManager(adData)
            }

            override fun onClicked() {
                trekAdListener?.onAdClicked()
            }

            override fun onSendUrlClc(urlClcString: String) {
                trekAdApiModel.getClickEvent(urlClcString)
            }
        })
        dalvovelWebView?.resize(
            adData.suprAdSrc.width, adData.suprAdSrc.height
        )
        dalvovelWebView?.loadUrlAd(adData.suprAdSrc.widget_url)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Every lifecycle event other than ON_DESTROY is ignored.
        when(event){
            Lifecycle.Event.ON_DESTROY -> {
                destroy()
            }
            else -> {}
        }
    }

    private fun setImpressionManager(adData: AdData) {
        val impressionRequest = ImpressionRequest()
            .setVisibleRangePercent(adData.impSetting.impDetectPercent.getDetectPercent())
            .millisInFuture(adData.impSetting.impRefreshMillis)

        if (impressionProvider == null)
            impressionProvider = ImpressionManager().with(this)

        impressionProvider
            ?.impressionRequest(impressionRequest)
            ?.impressionListener(object : ImpressionListener {
                override fun onImpression(view: View) {
                    // Report only once per unit instance
                    if (TrekSdkSettingsUtils.unitInstanceIdCache[adData.unitInstanceId] != adData.unitInstanceId) {
                        dalvovelWebView?.notifyCatrunImpressionOccurred()
                        omAdSession.fireImpression()
                        trekAdListener?.onAdImpression()
                        TrekSdkSettingsUtils.setUnitInstanceIdCache(adData.unitInstanceId)
                        Log.i(TAG,"Banner Ad Impression Success.")
                    }
                }
            }
            )?.apply()
    }
}
