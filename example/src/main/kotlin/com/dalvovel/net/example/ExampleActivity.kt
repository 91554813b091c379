/*
 * Points the SDK at the server from the launch intent and initializes TrekAds; only once
 * initialization completes is a loader for the widget placement built. A loaded ad fills the title
 * and media views, and its impression callback prints what is shown and sets impressed.
 */
package com.dalvovel.net.example

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.trek.ads.TrekAdListener
import com.dalvovel.net.trek.ads.TrekAdLoader
import com.dalvovel.net.trek.ads.TrekAdRequest
import com.dalvovel.net.trek.ads.TrekMediaView
import com.dalvovel.net.trek.ads.TrekNativeAdView
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView
import com.dalvovel.net.trek.ads.webview.DalvovelWebView
import com.dalvovel.net.utils.TrekSdkSettingsUtils

/** Shows one ad for [PLACE] from the server given as the "server" extra, and prints it once it made an impression. */
class ExampleActivity : FragmentActivity() {

    /**
     * Public read-only flag set in onAdImpression, so code outside the activity can wait for the
     * impression.
     */
    var impressed = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_example)
        // The extra is required: without it, !! throws NullPointerException in onCreate.
        val server = intent.getStringExtra("server")!!
        TrekSdkSettingsUtils.setServiceHostUrl(server) // the SDK's other services (EIDs, OM script) too
        TrekAds.initialize(this, "example-client", object : TrekAds.OnInitializationCompleteListener {
            override fun onInitializationComplete() = loadAd()
        }, server)
    }

    private fun loadAd() {
        val adView = findViewById<TrekNativeAdView>(R.id.ad_view)
        val mediaView = findViewById<TrekMediaView>(R.id.ad_media)
        val title = findViewById<TextView>(R.id.ad_title)
        TrekAdLoader.Builder(this, PLACE).withAdListener(object : TrekAdListener {
            override fun onAdLoaded(trekNativeAd: TrekNativeAd) {
                title.text = trekNativeAd.headline
                adView.setTrekMediaView(mediaView)
                adView.setNativeAd(trekNativeAd)
            }

            override fun onAdFailedToLoad(message: String) = println("No ad: $message")

            override fun onAdImpression() {
                println("Title: ${title.text}")
                println("Media: ${shownMedia(mediaView) ?: "none"}")
                impressed = true
            }
        }).build().loadAd(TrekAdRequest.Builder().build())
    }

    /**
     * Depth-first search for the first shown web or video view; a matching view that is not shown
     * falls through to the later branches. E.g. if mediaView holds a gone DalvovelPlayerView, then
     * a visible DalvovelWebView, the result is "web widget".
     */
    private fun shownMedia(view: View): String? = when {
        view is DalvovelWebView && view.isShown -> "web widget"
        view is DalvovelPlayerView && view.isShown -> "video"
        view is ViewGroup -> view.children.firstNotNullOfOrNull { shownMedia(it) }
        else -> null
    }

    companion object {
        const val PLACE = "widget"
    }
}
