/*
 * Shows an ad in a WebView, from HTML or a URL, and trades messages with the page through its
 * WebViewBridge script object. Both load entry points install a client that blocks navigation and
 * register a native object under the name "listener". After the first page finish, the page's
 * 'send' events are routed to that object as JSON. Each message is parsed and handled by its
 * action on the main thread: it can open a popup, open the browser, dismiss the popup or notify
 * the listener. The resize and listener setters return the view so calls can be chained, and
 * destroy cancels any pending handling.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import com.dalvovel.net.dto.mftc.response.CatRunJavascriptInterfaceDto
import com.dalvovel.net.extension.reSizeForBannerAdView
import com.dalvovel.net.extension.reSizeForSuprAdView
import com.dalvovel.net.trek.ads.PopupWebViewActivity
import com.dalvovel.net.trek.ads.PopupWebViewDialogFragment
import com.dalvovel.net.utils.trek_sdk_settings.TrekSdkSettingsUtils
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DalvovelWebView(context: Context, attrs: AttributeSet?) : BaseWebView(context, attrs) {
    private val TAG = DalvovelWebView::class.java.simpleName
    /**
     * Flips to true at the first onPageFinished and is never reset. getAndSet makes the bridge
     * subscription run once, and calculateRollingParallax does nothing until the flag is set.
     */
    private val isPageLoaded = AtomicBoolean(false)
    private var dalvovelWebViewListener: IDalvovelWebViewListener? = null
    /**
     * Callbacks to a JavascriptInterface arrive off the main thread, so message handling is
     * launched here on Main.immediate. SupervisorJob keeps one failed launch from cancelling the
     * others.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    fun reSizeForWebView(width: Int, height: Int): DalvovelWebView {
        // Posting delays the resize until after layout, so measuredWidth holds the view's measured
        // size instead of a value from before layout.
        post {
            reSizeForSuprAdView(measuredWidth, width, height)
        }

        return this
    }

    fun reSizeForBannerAd(width: Int, height: Int): DalvovelWebView {
        post {
            reSizeForBannerAdView(width, height)
        }

        return this
    }

    fun setDalvovelWebViewListener(dalvovelWebViewListener: IDalvovelWebViewListener): DalvovelWebView {
        this.dalvovelWebViewListener = dalvovelWebViewListener
        return this
    }

    /**
     * An empty string returns early, with no client installed and nothing loaded.
     */
    fun loadHtmlAd(loadHtmlString: String) {
        if (loadHtmlString.isEmpty()) {
            return
        }
        initWebViewClient()
        val mimeType = "text/html"
        val encoding = "UTF-8"
        val failUrl: String? = null
        loadDataWithBaseURL(null, loadHtmlString, mimeType, encoding, failUrl)
    }

    fun loadUrlAd(loadUrlString: String) {
        if (loadUrlString.isEmpty()) {
            return
        }
        initWebViewClient()
        loadUrl(loadUrlString)
    }

    /**
     * The client is replaced and the interface is registered again on every load. Both happen
     * before loadDataWithBaseURL or loadUrl, so the page being loaded can reach the interface.
     */
    private fun initWebViewClient() {
        webViewClient = object : WebViewClient() {
            // Navigation inside the ad view is blocked.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return true
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                if (!isPageLoaded.getAndSet(true)) {
                    evaluateJavascript("javascript:WebViewBridge.on('send', function(message) { $LISTENER_INTERFACE_NAME.doStuff(message);})") {}
                }
            }
        }
        // The registered name must match the name used in the script injected by onPageFinished,
        // or page messages never reach doStuff.
        addJavascriptInterface(CatRunJavascriptInterface(), LISTENER_INTERFACE_NAME)
    }

    fun calculateRollingParallax(position: Int) {
        if (!isPageLoaded.get()) {
            return
        }
        // The position is inserted as a bare integer. For example, position 120 emits { payload:
        // {position: 120} }.
        evaluateJavascript("javascript:window.WebViewBridge.emit('PARALLAX', { payload: {position: $position} })") {}
    }

    /**
     * Unlike parallax, this call is not gated on isPageLoaded.
     */
    fun notifyCatRunRecordImpression() {
        Log.i(TAG, "Notify CatRun record impression.")
        evaluateJavascript("javascript:window.WebViewBridge.emit('ON_DISPLAY')") {}
    }

    private fun sendUrlClc(urlClcString: String?) {
        if (urlClcString == null || urlClcString == "") return
        dalvovelWebViewListener?.onSendUrlClc(urlClcString)
    }

    private fun showWebViewPage(urlString: String?) {
        if (urlString == null || urlString == "") return
        // A FragmentActivity context shows a dialog fragment. Any other context starts an activity
        // with FLAG_ACTIVITY_NEW_TASK, which is needed when starting from a context that is not an
        // activity.
        val activity = (context as? FragmentActivity)
        if (null != activity) {
            PopupWebViewDialogFragment.newInstance(urlString)
                .show(activity.supportFragmentManager, POPUP_WEB_VIEW_DIALOG_FRAGMENT_TAG)
        } else {
            val intent = Intent()
            intent.putExtra("Url", urlString)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setClass(context, PopupWebViewActivity::class.java)
            context.startActivity(intent)
        }
    }

    inner class CatRunJavascriptInterface {
        /**
         * Called from page script with the raw JSON string sent on 'send'.
         */
        @JavascriptInterface
        fun doStuff(message: String) {
            Log.i(TAG, "doStuff : $message")

            try {
                // Malformed JSON or a missing message object throws here and is only logged.
                val catRunJavascriptInterfaceDto = Gson().fromJson(message, CatRunJavascriptInterfaceDto::class.java)
                val action = catRunJavascriptInterfaceDto.message.action

                // UNKNOWN and any unmatched action do nothing, but url_clc is still forwarded
                // below.
                when {
                    (action == CatRunActionType.LOADED.value) -> scope.launch {
                        dalvovelWebViewListener?.onPageFirstLoadFinished()
                    }
                    (action == CatRunActionType.POPUP.value) -> scope.launch {
                        showWebViewPage(catRunJavascriptInterfaceDto.message.payload?.url)
                        dalvovelWebViewListener?.onClicked()
                    }
                    (action == CatRunActionType.CLOSE.value) -> scope.launch {
                        PopupWebViewDialogFragment.dismissAllowingStateLoss()
                    }
                    (action == CatRunActionType.CLICK.value) -> scope.launch {
                        showWebViewPage(catRunJavascriptInterfaceDto.message.payload?.url)
                    }
                    (action == CatRunActionType.OPEN_EXTERNAL_BROWSER.value) -> scope.launch {
                        // A missing payload URL is passed as an empty string.
                        TrekSdkSettingsUtils.openBrowser(context, catRunJavascriptInterfaceDto.message.payload?.url ?: "")
                        dalvovelWebViewListener?.onClicked()
                    }
                    (action == CatRunActionType.UNKNOWN.value) -> {}
                }

                // Runs for every parsed message, whatever its action. It runs at once on the
                // calling thread, not inside scope.
                sendUrlClc(catRunJavascriptInterfaceDto.message.url_clc)

            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
    }

    override fun destroy() {
        // Cancelling the scope drops any handling that was launched but has not yet run.
        super.destroy()
        scope.cancel()
        Log.i(TAG, "webview destroy.")
    }

    companion object {
        private const val POPUP_WEB_VIEW_DIALOG_FRAGMENT_TAG = "PopupWebViewDialogFragment"
        private const val LISTENER_INTERFACE_NAME = "listener"
    }
}
