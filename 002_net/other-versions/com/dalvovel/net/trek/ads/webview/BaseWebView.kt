/*
 * A WebView subclass that sets its web settings when constructed and decides whether parent views
 * may take over touch gestures. On a touch down it keeps ancestors from intercepting, so the page
 * gets the gesture. Once the finger moves more than 150 px from the start point on either axis, it
 * lets ancestors intercept again. Every event still goes to the WebView's own handling.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebSettings
import android.webkit.WebView

open class BaseWebView : WebView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        settings.run {
            setLoadsImagesAutomatically(true)
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            loadWithOverviewMode = true
            domStorageEnabled = true
            setSupportZoom(false)
            builtInZoomControls = false
            databaseEnabled = true //開啟 DatabaseStorage
            defaultTextEncodingName = "UTF-8" //設置字符編碼
            // An HTTPS page may not load HTTP subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            //Debug模式
            setWebContentsDebuggingEnabled(0 != (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        }
    }

    /**
     * ACTION_DOWN saves the start point. Each ACTION_MOVE compares the current point with that
     * start. Example: a down at x=400 and a move to x=240 gives 400-240=160, which is over 150, so
     * ancestors may intercept. A move to x=300 (100) changes nothing.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                x1 = event.x
                y1 = event.y
                this.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE ->{
                x2 = event.x
                y2 = event.y

                if (x1-x2>150) {
                    this.requestDisallowInterceptTouchEvent(false)
                } else if (x2-x1>150) {
                    this.requestDisallowInterceptTouchEvent(false)
                } else if( y1-y2 >150 ) {
                    this.requestDisallowInterceptTouchEvent(false)
                } else if( y2-y1 >150 ) {
                    this.requestDisallowInterceptTouchEvent(false)
                }
            }

        }
        return super.onTouchEvent(event)
    }

    /**
     * Coordinates of the last down and the latest move, in view pixels, read only inside
     * onTouchEvent.
     */
    private var x1 = 0f
    private var x2 = 0f
    private var y1 = 0f
    private var y2 = 0f
}
