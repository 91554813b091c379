package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvovel.net.databinding.ViewDalvovelWebBinding
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.trek.ads.base.TrekBaseView
import com.dalvovel.net.trek.sealed.SrcShowField
import com.dalvovel.trek.impression.ImpressionListener
import com.dalvovel.trek.impression.ImpressionManager
import com.dalvovel.trek.impression.ImpressionProvider

/**
 * Receives visibility callbacks as an ImpressionListener and passes them on to the WebViewLoader
 * paired with the current web view.
 */
class DalvovelWebView : TrekBaseView, ImpressionListener {

    private val TAG = DalvovelWebView::class.java.simpleName

    private lateinit var viewBinding: ViewDalvovelWebBinding
    /**
     * Replaced on every load and set to null by destroy, so every use goes through a safe call.
     */
    private var webview : BaseWebView? = null
    private var dalvovelWebViewListener: DalvovelWebViewListener? = null
    private var webViewLoader: WebViewLoader? = null

    constructor(context: Context) : super(context){
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle){
        init()
    }

    private fun init(){
        // Inflates the layout and attaches it to this view, then pins its root to all four parent
        // edges at full size.
        viewBinding = ViewDalvovelWebBinding.inflate(LayoutInflater.from(context), this, true)
        viewBinding.root.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            this.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            this.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            this.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            this.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }
    }

    interface DalvovelWebViewListener{
        fun onPageLoaded()
        fun onSendUrlClc(urlClcString:String)
        fun onClicked()
    }
    /**
     * Set this before loading, because initWebView passes the current listener to the new
     * WebViewLoader; the shown code never hands a later change to a loader that already exists.
     */
    fun setDalvovelWebViewListener(dalvovelWebViewListener : DalvovelWebViewListener){
        this.dalvovelWebViewListener = dalvovelWebViewListener
    }

    fun resume(){
        // Restarts only impression tracking; the web view itself resumes on the next visibility
        // callback that reports a percent above zero.
        impressionProvider?.resume()
    }
    fun pause(){
        webViewLoader?.pauseWebView()
    }
    /**
     * Stops impression tracking before the loader and web view are torn down. The web view gets
     * empty HTML and has its history cleared before it is detached and destroyed. removeAllViews
     * also removes the layout added in init.
     */
    fun destroy(){
        destroyImpressionTracker()
        webViewLoader?.destroyWebView()
        webview?.loadDataWithBaseURL(null,"","text/html","utf-8",null)
        webview?.clearHistory()
        (webview?.parent as? ViewGroup)?.removeView(webview)
        webview?.destroy()
        webview = null
        removeAllViews()
    }

    private fun initWebView(trekNativeAd: TrekNativeAd?){
        // Ad is null for HTML and URL loads, so the safe call skips wiring the listener.
        trekNativeAd?.impressionListener = this
        // Clears any earlier web view and tracker, so at most one BaseWebView child exists at a
        // time.
        destroy()
        val webView = BaseWebView(context, null)
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT).apply {
            this.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            this.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            this.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            this.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        })
        webViewLoader = WebViewLoader(context, dalvovelWebViewListener, webView,trekNativeAd)
        this.webview = webView
    }
    fun loadHtmlAd(loadHtmlString: String){
        // Returns without touching the current web view, so an empty string leaves the previous ad
        // showing.
        if (loadHtmlString.isEmpty()){
            return
        }
        initWebView(null)
        webview?.loadDataWithBaseURL(null, loadHtmlString,"text/html", "UTF-8", null)
    }

    fun loadUrlAd(loadUrlString: String){
        if (loadUrlString.isEmpty()){
            return
        }
        initWebView(null)
        webview?.loadUrl(loadUrlString)
    }

    fun loadAd(trekNativeAd: TrekNativeAd){
        initWebView(trekNativeAd)
        val adm = trekNativeAd.mediaSrc.adm
        val widgetUrl = trekNativeAd.mediaSrc.widgetUrl
        val widgetHtml = trekNativeAd.mediaSrc.widgetHtml
        val srcShowField = trekNativeAd.mediaSrc.srcShowField

        // Any srcShowField value not matched above falls back to loading widgetUrl. Missing
        // content is loaded as an empty string rather than skipped.
        when {
            srcShowField == SrcShowField.HTML.type -> {
                webview?.loadDataWithBaseURL(null, widgetHtml?:"", "text/html", "UTF-8", null)
            }
            srcShowField == SrcShowField.ADM.type -> {
                webview?.loadDataWithBaseURL(null, adm?:"","text/html", "UTF-8", null)
            }
            srcShowField == SrcShowField.URL.type -> {
                webview?.loadUrl(widgetUrl?:"")
            }
            else -> {
                webview?.loadUrl(widgetUrl?:"")
            }
        }
        // Only loadAd starts tracking. The HTML and URL loads leave it stopped, because
        // initWebView destroys it.
        launchImpressionTracker(this)
    }
    fun notifyCatrunImpressionOccurred(){
        webViewLoader?.notifyCatrunImpressionOccurred()
    }

    private fun destroyImpressionTracker() {
        impressionProvider?.destroy()
        impressionProvider = null
    }

    private fun launchImpressionTracker(registerView: View) {
        destroyImpressionTracker()
        // The old provider is destroyed first, so only one tracker is registered on this view.
        this.impressionProvider = ImpressionManager().with(registerView)
        impressionProvider?.impressionListener(this)?.apply()
    }


    override fun onRatio(ratio: Double) {
        // Converts the ratio to a whole percent, truncating: 0.437 becomes 43.7, then 43.
        webViewLoader?.calculateRollingParallax((ratio*100).toInt())
    }

    override fun onVisibleRangePercent(percent: Double) {
        // Values in (0, 1] resume the web view; for example, 0.5 resumes it, while 0.0 or anything
        // above 1.0 pauses it. intersecting always receives the raw value.
        if (percent > 0.0 && percent<=1.0){
            webViewLoader?.resumeWebView()
        }else{
            pause()
        }
        webViewLoader?.intersecting(percent)
    }

    override fun onImpression(view: View) {
        super.onImpression(view)
    }

}
