/*
 * Shows a centered, non-cancelable popup dialog that hosts a WebView built from the constructor's
 * Context, so a page can be loaded before the dialog is shown. preloadUrl loads with JavaScript
 * off and loadUrl loads with it on. When the view is created, the WebView is put into the layout,
 * and preloadSettings decides how the close button behaves: it can sit behind a countdown, be
 * hidden, or be disabled for delayTime milliseconds. Dismissing blanks the page and takes the
 * WebView out of the layout but keeps the fragment's reference to it. destroyWebView releases it.
 */
package com.dalvovel.net.trek.ads.webview

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.dalvovel.net.R
import com.dalvovel.net.databinding.FragmentDialogPopupWebviewBinding
import com.dalvovel.net.dto.trek.response.PreloadSettings
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The context is used only once, in init, to build the WebView. It is not kept as a field.
 */
class PopupWebViewDialogFragment(
    context: Context?,
    private val preloadSettings: PreloadSettings?
) : DialogFragment() {

    private lateinit var viewBinding: FragmentDialogPopupWebviewBinding
    /**
     * This is null when no Context was given or after destroyWebView. In that case onViewCreated
     * closes the dialog right away, and both load methods do nothing.
     */
    private var webView: WebView? = null

    // Re-created by the fragment manager (rotation, restored process): it has no page, so it closes
    constructor() : this(null, null)

    init {
        context?.let { initWebView(it) }
    }

    fun preloadUrl(urlString: String) {
        webView?.settings?.javaScriptEnabled = false
        webView?.loadUrl(urlString)
    }

    fun loadUrl(urlString: String) {
        webView?.settings?.javaScriptEnabled = true
        webView?.loadUrl(urlString)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // transparent window background
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val windowParams = attributes.apply {
                dimAmount = 0.3f  //background dim amount, value between 0 and 1
            }

            // Wrap-content size and center gravity size the window to the layout instead of
            // letting it fill the screen.
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.gravity = Gravity.CENTER

            // Assigning the modified params back is what makes the window apply them.
            this.attributes = windowParams
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Loading an empty document and then clearing history means the next load starts without
        // the old page behind it.
        webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView?.clearHistory()
        // This detaches the WebView from the old layout. A View can have only one parent, so
        // without this, addView in a later initView would fail.
        viewBinding.popupWebViewLayout.removeAllViews()

        super.onDismiss(dialog)
    }

    fun destroyWebView() {
        webView?.destroy()
        webView = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Window features must be requested before the dialog's content is set, which is why this
        // runs here, before inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
        // Back presses and outside touches are ignored, so the close button is how the user
        // leaves.
        dialog?.setCancelable(false)
        viewBinding = FragmentDialogPopupWebviewBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment re-created without a Context, or one whose WebView was destroyed, has nothing
        // to show, so it closes without a state-loss check.
        if (webView == null) return dismissAllowingStateLoss()

        initView()
    }

    private fun initView() {
        viewBinding.popupWebViewLayout.addView(webView)
        webView?.let {
            if (it.isFocusable) {
                it.requestFocus()
            }
        }

        viewBinding.closePopupWebViewBtn.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // If delayTime or closeButtonStyle is missing, or the style is unknown, the close button
        // stays visible and enabled from the start.
        val delayTime = preloadSettings?.delayTime ?: return
        when (preloadSettings.closeButtonStyle ?: return) {
            CLOSE_BUTTON_TYPE_COUNTDOWN -> initCountDownCloseButton(delayTime)
            CLOSE_BUTTON_TYPE_APPEAR -> initAppearCloseButton(delayTime)
            CLOSE_BUTTON_TYPE_ENABLE -> initDisableCloseButton(delayTime)
        }
    }

    /**
     * With delayTime 2500, this shows 2, waits 1 s, shows 1, waits 1 s, then waits the 500 ms
     * remainder before swapping in the close button. Below 1000 ms no number is set at all.
     */
    private fun initCountDownCloseButton(delayTime: Long) {
        viewBinding.closePopupWebViewBtn.visibility = View.INVISIBLE
        viewBinding.countDownBtn.visibility = View.VISIBLE

        // The view lifecycle scope cancels this timer when the view is destroyed, so it does not
        // outlive the binding it updates.
        viewLifecycleOwner.lifecycleScope.launch {
            var dt = delayTime
            while (dt >= 1000L) {
                viewBinding.countDownBtn.text = (dt / 1000).toString()
                delay(1000L)
                dt -= 1000L
            }
            delay(dt)

            viewBinding.closePopupWebViewBtn.visibility = View.VISIBLE
            viewBinding.countDownBtn.visibility = View.INVISIBLE
        }
    }

    private fun initAppearCloseButton(delayTime: Long) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewBinding.closePopupWebViewBtn.visibility = View.INVISIBLE
            delay(delayTime)
            viewBinding.closePopupWebViewBtn.visibility = View.VISIBLE
        }
    }

    /**
     * The button stays visible but shows the disabled image and ignores taps until the delay ends.
     */
    private fun initDisableCloseButton(delayTime: Long) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewBinding.closePopupWebViewBtn.isEnabled = false
            viewBinding.closePopupWebViewBtn.setImageResource(R.drawable.popup_webview_close_disable)

            delay(delayTime)
            viewBinding.closePopupWebViewBtn.isEnabled = true
            viewBinding.closePopupWebViewBtn.setImageResource(R.drawable.popup_webview_close)
        }
    }

    /**
     * The page gets DOM storage, a wide viewport with overview mode, text autosizing, an initial
     * scale of 100 and no scroll bars.
     */
    private fun initWebView(context: Context) {
        webView = WebView(context)

        webView?.settings?.apply {
            this.domStorageEnabled = true

            this.useWideViewPort = true
            this.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            this.loadWithOverviewMode = true
        }

        webView?.apply {
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false

            setInitialScale(100)
        }
    }

    /**
     * The values are matched exactly, and case-sensitively, against
     * preloadSettings.closeButtonStyle.
     */
    companion object {
        private const val CLOSE_BUTTON_TYPE_APPEAR = "APPEAR"
        private const val CLOSE_BUTTON_TYPE_ENABLE = "ENABLE"
        private const val CLOSE_BUTTON_TYPE_COUNTDOWN = "COUNTDOWN"
    }
}
