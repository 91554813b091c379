/*
 * Drives real SDK views under Robolectric against the shared test server. It loads ads through
 * TrekAdLoader or the older TrekAdApiModel, puts TrekNativeAdView, TrekMediaView or TrekBannerView
 * on screen in a FragmentActivity, and checks impressions, clicks, pings, OM sessions, widget
 * bridge messages, popups and the VAST player. Robolectric's clock moves only when told, so idle
 * advances it past visibility and delay thresholds, while awaitMain waits for pings sent on other
 * threads. Private state is read by reflection, and page messages are sent through the bridge by
 * hand.
 */
package com.dalvovel.net.trek.ads

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.dalvovel.net.R
import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.awaitMain
import com.dalvovel.net.dto.mftc.request.AdBo
import com.dalvovel.net.dto.mftc.request.Payload
import com.dalvovel.net.dto.mftc.response.AdData
import com.dalvovel.net.dto.trek.response.PreloadSettings
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.initializeSdk
import com.dalvovel.net.network.Resource
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView
import com.dalvovel.net.trek.ads.webview.DalvovelWebView
import com.dalvovel.net.trek.ads.webview.PopupWebViewDialogFragment
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.UserInfoUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.gson.JsonObject
import com.iab.omid.library.aotternet.adsession.AdSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Showing ads as an app does: native ad view, web widget and VAST media view, popup, 4.4.5 banner, OM. */
@RunWith(RobolectricTestRunner::class)
class ShowingAdsTest {

    /**
     * Each test gets a new instance, but after the first call in the JVM initializeSdk returns the
     * same server.
     */
    private val server = initializeSdk()
    /**
     * setup() takes the activity through create, start and resume, so content views get attached
     * and the activity counts as resumed.
     */
    private val controller: ActivityController<FragmentActivity> = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val activity = controller.get()

    private class Events : TrekAdListener {
        var ad: TrekNativeAd? = null
        var impressions = 0
        var clicks = 0
        override fun onAdLoaded(trekNativeAd: TrekNativeAd) { ad = trekNativeAd }
        override fun onAdImpression() { impressions++ }
        override fun onAdClicked() { clicks++ }
    }

    /**
     * Loads with default request options and waits on the main looper for onAdLoaded.
     */
    private fun load(place: String, events: Events): TrekNativeAd {
        TrekAdLoader.Builder(RuntimeEnvironment.getApplication(), place).withAdListener(events).build()
            .loadAd(TrekAdRequest.Builder().build())
        awaitMain { events.ad != null }
        return events.ad!!
    }

    /** A TrekNativeAdView on screen showing [ad], with a TrekMediaView inside when [media]. */
    private fun show(ad: TrekNativeAd, media: Boolean): TrekNativeAdView {
        // The 300×400 ad view replaces the activity's content; with media, the TrekMediaView is
        // added as a child and registered before the ad is set.
        val adView = TrekNativeAdView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(adView, 300, 400) })
        if (media) TrekMediaView(activity).also {
            adView.addView(it, ConstraintLayout.LayoutParams(-1, -2))
            adView.setTrekMediaView(it)
        }
        adView.setNativeAd(ad)
        idle(50)
        return adView
    }

    /** How many pings of [kind] (imp, clc, tp/imp, tp/clc) the server got for [unit]. */
    private fun pings(kind: String, unit: String) = server.requests.count { it.path == "/$kind/$unit" }

    /**
     * Advances the main looper clock by millis, running every task due in that span.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Walks up the superclasses; runCatching returns from field at the first class that declares
     * name, and only if none does is the error raised.
     */
    private fun Any.field(name: String): Any? {
        var type: Class<*>? = javaClass
        while (type != null) {
            runCatching { return type!!.getDeclaredField(name).apply { isAccessible = true }.get(this) }
            type = type.superclass
        }
        error("no field $name")
    }

    /**
     * Reads the "adSession" field that TrekOmFactory keeps; a null receiver gives null.
     */
    private fun Any?.omSession() = this?.field("adSession") as AdSession?

    private fun <T : View> View.find(type: Class<T>): T? {
        // Returns the receiver itself when it matches, else the first match among its children,
        // depth first in index order.
        if (type.isInstance(this)) return type.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
        return null
    }

    /** Sends a widget page message through the JS bridge, from another thread as the WebView does. */
    private fun WebView.send(action: String, urlClc: String? = null, payload: String? = null) {
        val bridge = shadowOf(this).getJavascriptInterface("listener")
        // For example send("CLICK", urlClc = "u") builds
        // {"date":1,"message":{"action":"CLICK","url_clc":"u"}}; payload goes in as raw JSON,
        // unquoted.
        val message = """{"date":1,"message":{"action":"$action"""" +
            (urlClc?.let { ""","url_clc":"$it"""" } ?: "") + (payload?.let { ""","payload":$it""" } ?: "") + "}}"
        // Called by reflection on another thread and joined, so the bridge runs off the main
        // thread; idle(10) then runs what it posted to the main looper.
        Thread { bridge.javaClass.getMethod("doStuff", String::class.java).invoke(bridge, message) }.apply { start(); join() }
        idle(10)
    }

    private fun url(url: String) = """{"url":"$url"}"""

    private fun widgetWebView(root: View) = root.find(DalvovelWebView::class.java)!!.find(WebView::class.java)!!

    /**
     * Calls onPageFinished on the installed client with the last URL; after this the SDK has
     * injected its bridge script, as the widget test shows.
     */
    private fun pageFinished(web: WebView) = shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)

    private fun popup() = activity.supportFragmentManager.findFragmentByTag("PopupWebViewDialogFragment") as PopupWebViewDialogFragment?

    @Test
    fun nativeAdViewCountsImpressionOncePerUnitAndHandlesClick() {
        val events = Events()
        val ad = load("widget", events)
        val obstruction = View(activity)
        val adView = TrekNativeAdView(activity)
        // A child added before setNativeAd; the assertion below shows it joins the OM friendly
        // obstructions after the one passed in.
        val headline = TextView(activity).also { adView.addView(it, 300, 100) }
        activity.setContentView(FrameLayout(activity).apply { addView(adView, 300, 400) })
        adView.setNativeAd(ad, listOf(obstruction))

        // As soon as setNativeAd runs, the native session is started with the ad view as the
        // measured view.
        val session = ad.trekOmFactory.omSession()!!
        assertTrue(session.isStarted)
        assertEquals(adView, session.adView)
        assertEquals(listOf(obstruction, headline), session.friendlyObstructions)

        // 900 ms on screen is not enough and 1100 ms is, so the visibility timer lies between the
        // two.
        idle(900)
        assertEquals(0, events.impressions)
        idle(200)
        // Pings go to /imp/<unitInstanceId> and /tp/imp/<unitInstanceId>, once each.
        awaitMain { pings("imp", ad.unitInstanceId) == 1 && pings("tp/imp", ad.unitInstanceId) == 1 }
        assertEquals(1, events.impressions)
        assertTrue(session.adEvents.isImpressionOccurred)

        // A click sends both click pings, counts one click and opens the ad's original URL in a
        // new activity.
        adView.performClick()
        awaitMain { pings("clc", ad.unitInstanceId) == 1 && pings("tp/clc", ad.unitInstanceId) == 1 }
        assertEquals(1, events.clicks)
        assertEquals(ad.originalUrl, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        // The same unit instance shown again reports no second impression
        show(ad, media = false)
        // Two seconds is well past the timer, so a second impression would have fired by now.
        idle(2000)
        assertEquals(1, events.impressions)
        assertEquals(1, pings("imp", ad.unitInstanceId))
    }

    @Test
    fun impressionNeedsPercentAndTimeWhileActivityResumed() {
        val events = Events()
        val ad = load("widget", events)
        val adView = TrekNativeAdView(activity)
        val frame = FrameLayout(activity).apply { addView(adView, 300, 400) }
        // The 160 px outer frame clips the 400 px ad view, and two seconds at that share give no
        // impression.
        activity.setContentView(FrameLayout(activity).apply { addView(frame, 300, 160) }) // 40% visible
        adView.setNativeAd(ad)
        val session = ad.trekOmFactory.omSession()!!
        idle(2000)
        assertEquals(0, events.impressions)

        // At this share the impression can count, so the threshold lies above the earlier share
        // and at most at this one.
        frame.layoutParams = frame.layoutParams.apply { height = 240 } // 60% visible
        idle(500)
        // After 500 ms the pause stops the count, and two paused seconds still give nothing.
        controller.pause()
        idle(2000)
        assertEquals(0, events.impressions)
        controller.resume()
        // After resuming, 1100 ms on screen are enough.
        idle(1100)
        assertEquals(1, events.impressions)

        // Tearing the activity down finishes the native OM session.
        controller.pause().stop().destroy()
        idle(10)
        assertTrue(session.isFinished)
    }

    @Test
    fun widgetInMediaViewTalksThroughItsBridge() {
        val events = Events()
        val ad = load("widget", events)
        val adView = show(ad, media = true)
        val mediaView = adView.find(TrekMediaView::class.java)!!
        // A widget ad hides the player and shows the web view instead.
        assertEquals(View.GONE, mediaView.find(DalvovelPlayerView::class.java)!!.visibility)
        val web = widgetWebView(mediaView)
        assertEquals(ad.mediaSrc.widgetUrl, shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).wasOnResumeCalled()) // on screen: the widget runs

        pageFinished(web)
        // Once the page has finished, the SDK injects script that forwards page messages to
        // listener.doStuff.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("listener.doStuff(message)"))
        // The web view loader keeps its own TrekOmFactory, whose HTML session measures the web
        // view itself.
        val htmlSession = mediaView.find(DalvovelWebView::class.java)!!.field("webViewLoader")!!.field("trekOmFactory").omSession()!!
        assertTrue(htmlSession.isStarted && htmlSession.context.isHtml)
        assertEquals(web, htmlSession.adView)

        // LOADED from the page starts the native session on the media view, separate from the HTML
        // one.
        web.send("LOADED")
        val session = ad.trekOmFactory.omSession()!!
        assertEquals(mediaView, session.adView)
        assertTrue(session.isStarted)
        idle(1100)
        assertEquals(1, events.impressions)
        // At the impression the SDK tells the page ON_DISPLAY, and both OM sessions record it.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("ON_DISPLAY"))
        assertTrue(session.adEvents.isImpressionOccurred && htmlSession.adEvents.isImpressionOccurred)

        // A CLICK carrying url_clc pings /clc/<unitInstanceId> and counts one click.
        web.send("CLICK", urlClc = ad.clickUrl)
        awaitMain { pings("clc", ad.unitInstanceId) == 1 }
        assertEquals(1, events.clicks)
        web.send("CLICK") // no url_clc: no ping, no click
        val landing = "${server.url}/landing.html?unit=x"
        // This starts an activity with the payload URL and counts as a click, yet sends no click
        // ping.
        web.send("OPEN_EXTERNAL_BROWSER", payload = url(landing))
        assertEquals(landing, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        assertEquals(2, events.clicks)
        Thread.sleep(300); idle(10) // time for a wrong ping to arrive
        assertEquals(1, pings("clc", ad.unitInstanceId))
        // With a media view the widget records the impression: no impression ping from the SDK
        assertEquals(0, pings("imp", ad.unitInstanceId))

        // Pausing the activity pauses the widget's web view.
        controller.pause()
        assertTrue(shadowOf(web).wasOnPauseCalled())
    }

    @Test
    fun widgetPopupUsesAdSettingsAndCloses() {
        val events = Events()
        val loaded = load("widget", events)
        // A copy of the ad with a 3000 ms COUNTDOWN close delay, showing that the popup takes its
        // settings from the ad.
        val ad = loaded.copy(mediaSrc = loaded.mediaSrc.copy(preloadSettings = PreloadSettings(3000, "COUNTDOWN")))
        val dalvovelWebView = show(ad, media = true).find(DalvovelWebView::class.java)!!
        val web = widgetWebView(dalvovelWebView)
        pageFinished(web)
        val landing = "${server.url}/landing.html?unit=${ad.unitInstanceId}"
        // LOADED with preloadUrls makes the loader build the popup ahead of time: it loads the
        // landing page with JavaScript off and doesn't show it yet.
        web.send("LOADED", payload = """{"preloadUrls":["$landing"]}""")
        val preloaded = dalvovelWebView.field("webViewLoader")!!.field("popupWebViewDialogFragment") as PopupWebViewDialogFragment
        val popupWeb = preloaded.field("webView") as WebView
        assertEquals(landing, shadowOf(popupWeb).lastLoadedUrl)
        assertFalse(popupWeb.settings.javaScriptEnabled)
        assertNull(popup())

        // POPUP shows that same preloaded fragment, turns JavaScript on and counts a click.
        web.send("POPUP", payload = url(landing))
        val popup = popup()!!
        assertSame(preloaded, popup)
        assertTrue(popupWeb.settings.javaScriptEnabled)
        val view = popup.requireView()
        assertEquals(popupWeb, view.find(WebView::class.java))
        assertEquals(1, events.clicks)
        val close = view.findViewById<ImageView>(R.id.closePopupWebViewBtn)
        val countDown = view.findViewById<TextView>(R.id.countDownBtn)
        // With COUNTDOWN the close button stays hidden while the counter shows whole seconds left:
        // 3000 ms reads 3.
        assertEquals(View.INVISIBLE, close.visibility)
        assertEquals("3", countDown.text.toString())
        idle(3000)
        assertEquals(View.VISIBLE, close.visibility)
        // A CLOSE message from the widget dismisses the popup.
        web.send("CLOSE")
        assertNull(popup())

        // A second POPUP shows it again, and this time the close button, visible after 3000 ms,
        // dismisses it.
        web.send("POPUP", payload = url(landing))
        idle(3000)
        popup()!!.requireView().findViewById<ImageView>(R.id.closePopupWebViewBtn).performClick()
        idle(10)
        assertNull(popup())
    }

    @Test
    fun popupCloseButtonAppearsOrEnablesAfterDelay() {
        // Both styles end the same way: the button is visible and enabled only once the 2000 ms
        // delay has passed.
        for (style in listOf("APPEAR", "ENABLE")) {
            val popup = PopupWebViewDialogFragment(activity, PreloadSettings(2000, style))
            popup.show(activity.supportFragmentManager, style)
            idle(10)
            val close = popup.requireView().findViewById<ImageView>(R.id.closePopupWebViewBtn)
            val ready = { close.visibility == View.VISIBLE && close.isEnabled }
            assertFalse(ready())
            // At 1910 ms it isn't ready yet; at 2110 ms it is.
            idle(1900)
            assertFalse(ready())
            idle(200)
            assertTrue(ready())
            close.performClick()
            idle(10)
            assertFalse(popup.isAdded)
        }
    }

    @Test
    fun popupShownWhenTheActivityIsRecreatedCloses() {
        PopupWebViewDialogFragment(activity, PreloadSettings(2000, "APPEAR")).show(activity.supportFragmentManager, "PopupWebViewDialogFragment")
        idle(10)
        // After recreation no popup is left behind.
        val recreated = controller.recreate().get()
        idle(10)
        assertNull(recreated.supportFragmentManager.findFragmentByTag("PopupWebViewDialogFragment"))
    }

    @Test
    fun vastAdPlaysInMediaView() {
        val events = Events()
        val ad = load("vast", events)
        val adView = TrekNativeAdView(activity)
        val mediaView = TrekMediaView(activity).also { adView.addView(it, ConstraintLayout.LayoutParams(-1, -2)) }
        adView.setTrekMediaView(mediaView)
        adView.setNativeAd(ad) // before the view is on screen, as in a list
        activity.setContentView(FrameLayout(activity).apply { addView(adView, 300, 400) })
        val playerView = adView.find(DalvovelPlayerView::class.java)!!
        // Kept so the test can show below that applying the ad releases this loader and builds
        // another.
        val attachLoader = playerView.field("imaAdsLoader") as ImaAdsLoader // made on attach, before the ad
        idle(50)
        // A VAST ad shows the player view and hides the web view.
        assertEquals(View.VISIBLE, playerView.visibility)
        assertEquals(View.GONE, adView.find(DalvovelWebView::class.java)!!.visibility)
        val adsLoader = playerView.field("imaAdsLoader") as ImaAdsLoader
        assertTrue(attachLoader.isReleased)
        // The tag is set on the new loader asynchronously and must equal the ad's vastTag.
        awaitMain { adsLoader.adTagUri != null }
        assertEquals(ad.mediaSrc.vastTag, adsLoader.adTagUri.toString())

        val player = playerView.find(StyledPlayerView::class.java)!!.player!!
        (playerView.field("playerEventListener") as Player.Listener).onPlaybackStateChanged(Player.STATE_READY)
        // STATE_READY, handed to the view's own listener above, is what shows the volume button.
        val volume = playerView.findViewById<ImageView>(R.id.volumeImageView)
        assertEquals(View.VISIBLE, volume.visibility)
        idle(1100)
        assertEquals(1, events.impressions)

        // The volume button unmutes to volume 1 and plays.
        volume.performClick()
        assertEquals(1f, player.volume)
        assertTrue(player.playWhenReady)
        // Pausing the activity mutes and stops the player; resuming sets playWhenReady again.
        controller.pause()
        assertEquals(0f, player.volume)
        assertFalse(player.playWhenReady)
        controller.resume()
        assertTrue(player.playWhenReady)

        // Idle after it played: built again
        val listener = playerView.field("playerEventListener") as Player.Listener
        listener.onPlaybackStateChanged(Player.STATE_IDLE)
        // The old loader is released and a fresh one takes its place.
        val rebuilt = playerView.field("imaAdsLoader") as ImaAdsLoader
        assertTrue(adsLoader.isReleased && !rebuilt.isReleased)

        // destroy releases the loader and detaches the player from its StyledPlayerView.
        adView.destroy()
        assertTrue(rebuilt.isReleased)
        assertNull(playerView.find(StyledPlayerView::class.java)!!.player)
        // Idle before it ever got ready (a failing tag): not built again
        listener.onPlaybackStateChanged(Player.STATE_IDLE)
        assertNull(playerView.field("imaAdsLoader"))
    }

    @Test
    fun mediaViewDestroyedBeforeItsSizingRanLoadsNothing() {
        val ad = load("widget", Events())
        val adView = TrekNativeAdView(activity)
        val mediaView = TrekMediaView(activity).also { adView.addView(it, ConstraintLayout.LayoutParams(-1, -2)) }
        adView.setTrekMediaView(mediaView)
        adView.setNativeAd(ad) // before the view is on screen, as in a list
        // The view is destroyed while still off screen, before the media view could size itself.
        adView.destroy()
        activity.setContentView(FrameLayout(activity).apply { addView(adView, 300, 400) })
        idle(50)
        // Attaching afterwards loads nothing, so the web view stays GONE.
        assertEquals(View.GONE, mediaView.find(DalvovelWebView::class.java)!!.visibility)
    }

    @Test
    fun bannerViewShowsWidgetAd() {
        var adData: AdData? = null
        // AdData comes through the older API, because the banner takes AdData rather than
        // TrekNativeAd.
        TrekAdApiModel(activity).apply {
            setOnTrekAdListener(object : TrekAdApiModel.OnTrekAdListener {
                override fun onTrekAd(resource: Resource<AdData>) { adData = resource.data }
            })
            postAd(AdBo(DeviceUtils.getDevice(), UserInfoUtils.getUserInfo(), "4.4.5", 1, "", 0, "widget",
                Payload("", "", "", JsonObject())))
        }
        awaitMain { adData != null }
        val ad = adData!!
        val events = Events()
        val banner = TrekBannerView(activity, null).setTrekAdListener(events)
        activity.setContentView(FrameLayout(activity).apply { addView(banner, 300, 200) })
        banner.applyBannerAd(ad)
        idle(50)

        val background = banner.findViewById<ImageView>(R.id.backgroundHolder)
        assertTrue(background.drawable != null)
        // The banner keeps its OM wrapper in omAdSession, and that wrapper's adSession field holds
        // the session.
        val session = banner.field("omAdSession").omSession()!!
        assertTrue(session.isStarted)
        assertEquals(banner.rootView, session.adView)
        // Tapping the background pings /clc and /tp/clc and opens url_original.
        background.performClick()
        awaitMain { pings("clc", ad.unitInstanceId) == 1 && pings("tp/clc", ad.unitInstanceId) == 1 }
        assertEquals(1, events.clicks)
        assertEquals(ad.url_original, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        val web = widgetWebView(banner)
        assertEquals(ad.suprAdSrc.widget_url, shadowOf(web).lastLoadedUrl)
        pageFinished(web)
        // After the widget's LOADED, the impression comes within 1100 ms and ON_DISPLAY is sent to
        // the page.
        web.send("LOADED")
        idle(1100)
        assertEquals(1, events.impressions)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("ON_DISPLAY"))
        assertTrue(session.adEvents.isImpressionOccurred)
        // A widget CLICK with url_clc sends a second /clc ping and counts a second click.
        web.send("CLICK", urlClc = ad.url_clc)
        awaitMain { pings("clc", ad.unitInstanceId) == 2 }
        assertEquals(2, events.clicks)
    }
}
