/*
 * Runs an ad widget page inside a BaseWebView: navigation is blocked, and when the first page
 * finishes, a JavaScript bridge is installed and an OM HTML ad session starts for the ad. Page
 * messages arrive through CatRunJavascriptInterface on a WebView background thread, are parsed
 * there and handled on the main thread, where they switch sensors and parallax, preload or show a
 * popup, and report loads and clicks to the listener. The host sends impression, parallax and
 * intersection events into the page through evaluate, and after destroyWebView queued scripts and
 * messages are skipped.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import com.dalvovel.net.dto.trek.response.CatRunJavascriptInterfaceDto
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.trek.om.TrekOmCustomReferenceData
import com.dalvovel.net.trek.om.TrekOmFactory
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * JS bridge between [DalvovelWebView] and the CatRun widget page loaded in [webView].
 * The page's messages arrive on [CatRunJavascriptInterface.doStuff] (interface "listener").
 */
class WebViewLoader(
    private val context: Context,
    private val listener: DalvovelWebView.DalvovelWebViewListener?,
    private val webView: BaseWebView,
    private val trekNativeAd: TrekNativeAd?
) {
    private val TAG = WebViewLoader::class.java.simpleName
    /**
     * Set by the first onPageFinished; parallax and intersection events are dropped until then.
     */
    private val isPageLoaded = AtomicBoolean(false)
    @Volatile private var isDestroyed = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private val sensorsLoader = SensorsLoader(context, webView)
    private var parallaxEnabled = true
    private var trekOmFactory: TrekOmFactory? = null
    private var popupWebViewDialogFragment: PopupWebViewDialogFragment? = null
    private var isPopupShown = false

    init {
        webView.webViewClient = object : WebViewClient() {
            // Navigation inside the ad view is blocked.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning true tells WebView the URL was handled, so the page never navigates.
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // getAndSet lets only the first finished page inject the bridge and start the OM
                // session, however often this fires.
                if (isDestroyed || isPageLoaded.getAndSet(true)) return
                webView.evaluateJavascript("javascript:WebViewBridge.on('send', function(message) { $LISTENER_INTERFACE_NAME.doStuff(message);})", null)
                initOmHtmlAdSession()
            }
        }
        // Added in the constructor because WebView exposes injected objects only from the next
        // page load, so the loader must exist before the widget page loads.
        webView.addJavascriptInterface(CatRunJavascriptInterface(), LISTENER_INTERFACE_NAME)
    }

    fun pauseWebView() {
        if (isDestroyed) return
        webView.onPause()
        sensorsLoader.unregister()
    }

    fun resumeWebView() {
        if (isDestroyed) return
        webView.onResume()
        sensorsLoader.register()
    }

    /**
     * isDestroyed is set first so runnables still queued, or posted during teardown, return early
     * instead of touching the torn-down WebView.
     */
    fun destroyWebView() {
        isDestroyed = true
        mainHandler.removeCallbacksAndMessages(null)
        sensorsLoader.destroy()
        closePopup()
        webView.removeJavascriptInterface(LISTENER_INTERFACE_NAME)
        trekOmFactory?.stopAdSession()
        trekOmFactory = null
    }

    /**
     * The OM impression fires on the caller's thread, unlike the script, and does nothing if no
     * session started (no ad, or no finished page yet).
     */
    fun notifyCatrunImpressionOccurred() {
        Log.i(TAG, "Notify CatRun record impression.")
        evaluate("javascript:window.WebViewBridge.emit('ON_DISPLAY')")
        trekOmFactory?.fireImpression()
    }

    /**
     * percent is spliced into the script, so 42 emits PARALLAX with payload {position: 42};
     * skipped before the page loads or after the page turned parallax off.
     */
    fun calculateRollingParallax(percent: Int) {
        if (!isPageLoaded.get() || !parallaxEnabled) return
        evaluate("javascript:window.WebViewBridge.emit('PARALLAX', { payload: {position: $percent} })")
    }

    fun intersecting(percent: Double) {
        if (!isPageLoaded.get()) return
        evaluate("javascript:window.WebViewBridge.emit('INTERSECTING', { payload: {percent: $percent} })")
    }

    private fun initOmHtmlAdSession() {
        val trekNativeAd = trekNativeAd ?: return
        trekOmFactory?.stopAdSession()
        trekOmFactory = TrekOmFactory().apply {
            contentUrl = trekNativeAd.contentUrl
            customReferenceData = TrekSdkSettingsUtils.json.encodeToString(
                TrekOmCustomReferenceData(trekNativeAd.contentTitle)
            )
            initHtmlAdSession(this@WebViewLoader.webView, trekNativeAd.omRes)
        }
    }

    /**
     * WebView must be called on the main thread, so calls from other threads are posted and run
     * later.
     */
    private fun evaluate(script: String) = runOnMainThread {
        webView.evaluateJavascript(script, null)
    }

    /**
     * Runs inline on the main thread, else posts; isDestroyed is checked when the block runs, and
     * any Exception is logged rather than rethrown.
     */
    private fun runOnMainThread(block: () -> Unit) {
        val runnable = Runnable {
            if (isDestroyed) return@Runnable
            try {
                block()
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }

    /** Sensors and parallax the page asks for: `payload.events.{accelerometer,gyroscope,parallax}.enabled`. */
    private fun applyEvents(events: JsonObject) {
        // Only an explicit boolean changes parallax; a missing flag keeps the current value.
        isEventEnabled(events, "parallax")?.let { parallaxEnabled = it }
        val accelerometer = isEventEnabled(events, "accelerometer") == true
        val gyroscope = isEventEnabled(events, "gyroscope") == true
        if (accelerometer) sensorsLoader.initAccelerometer()
        if (gyroscope) sensorsLoader.initGyroscope()
        // Sensors are only ever switched on here, never off; a message without sensor flags leaves
        // them as they are.
        if (accelerometer || gyroscope) sensorsLoader.register()
    }

    /**
     * For {"gyroscope":{"enabled":true}}, gyroscope gives true and parallax gives null; non-object
     * entries also give null.
     */
    private fun isEventEnabled(events: JsonObject, name: String): Boolean? =
        ((events[name] as? JsonObject)?.get("enabled") as? JsonPrimitive)?.booleanOrNull

    /** The popup not yet shown (preloaded or new), created with the ad's preload settings. */
    private fun preparePopup(): PopupWebViewDialogFragment {
        return popupWebViewDialogFragment
            ?: PopupWebViewDialogFragment(context, trekNativeAd?.mediaSrc?.preloadSettings).also {
                popupWebViewDialogFragment = it
            }
    }

    private fun preloadPopup(preloadUrls: List<String>) {
        // A popup on screen is left alone
        if (isPopupShown) return
        val urls = preloadUrls.filter { it.isNotEmpty() }
        if (urls.isEmpty()) return
        val popup = preparePopup()
        urls.forEach { popup.preloadUrl(it) }
    }

    private fun showPopup(urlString: String?) {
        if (urlString.isNullOrEmpty()) return
        val activity = context as? FragmentActivity ?: return
        // closePopup also clears the stored fragment, so preparePopup builds a fresh one instead
        // of re-showing one already added.
        if (isPopupShown) closePopup()
        preparePopup().apply {
            loadUrl(urlString)
            show(activity.supportFragmentManager, POPUP_WEB_VIEW_DIALOG_FRAGMENT_TAG)
        }
        isPopupShown = true
    }

    private fun closePopup() {
        popupWebViewDialogFragment?.let {
            // dismissAllowingStateLoss does not throw after the activity saved its state; an
            // unattached preloaded popup is only destroyed.
            if (it.isAdded) it.dismissAllowingStateLoss()
            it.destroyWebView()
        }
        popupWebViewDialogFragment = null
        isPopupShown = false
    }

    inner class CatRunJavascriptInterface {
        @JavascriptInterface
        fun doStuff(message: String) {
            Log.i(TAG, "doStuff : $message")
            try {
                val element = TrekSdkSettingsUtils.json.parseToJsonElement(message)
                val catRunJavascriptInterfaceDto = TrekSdkSettingsUtils.json.decodeFromJsonElement(
                    CatRunJavascriptInterfaceDto.serializer(), element
                )
                val events = (((element as? JsonObject)?.get("message") as? JsonObject)
                    ?.get("payload") as? JsonObject)?.get("events") as? JsonObject
                runOnMainThread { handleMessage(catRunJavascriptInterfaceDto, events) }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
    }

    /**
     * Events, preloads and the url_clc report run for every message before the action switch, so
     * an unknown action still has them applied, and a CLICK with url_clc reports onSendUrlClc
     * before onClicked.
     */
    private fun handleMessage(catRunJavascriptInterfaceDto: CatRunJavascriptInterfaceDto, events: JsonObject?) {
        val message = catRunJavascriptInterfaceDto.message
        val payload = message.payload
        val urlClc = message.url_clc

        events?.let { applyEvents(it) }
        payload?.preloadUrls?.let { preloadPopup(it) }
        if (!urlClc.isNullOrEmpty()) listener?.onSendUrlClc(urlClc)

        when (message.action) {
            CatRunActionType.LOADED.value -> listener?.onPageLoaded()
            CatRunActionType.CLICK.value -> {
                showPopup(payload?.url)
                // A CLICK counts as a click only with url_clc, while the popup opens whenever
                // payload.url is non-empty.
                if (!urlClc.isNullOrEmpty()) listener?.onClicked()
            }
            CatRunActionType.POPUP.value -> {
                showPopup(payload?.url)
                // POPUP and OPEN_EXTERNAL_BROWSER report a click even when their url was empty.
                listener?.onClicked()
            }
            CatRunActionType.CLOSE.value -> if (isPopupShown) closePopup()
            CatRunActionType.OPEN_EXTERNAL_BROWSER.value -> {
                val url = payload?.url
                if (!url.isNullOrEmpty()) TrekSdkSettingsUtils.openBrowser(context, url)
                listener?.onClicked()
            }
            else -> {}
        }
    }

    companion object {
        private const val POPUP_WEB_VIEW_DIALOG_FRAGMENT_TAG = "PopupWebViewDialogFragment"
        private const val LISTENER_INTERFACE_NAME = "listener"
    }
}
