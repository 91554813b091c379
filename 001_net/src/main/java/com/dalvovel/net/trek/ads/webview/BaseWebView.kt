/*
 * Sets up a WebView at construction and shares touch handling with its parent view: a press claims
 * the gesture, and a drag past a fixed distance lets the parent take it back.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebSettings
import android.webkit.WebView

class BaseWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /**
     * The down point is kept in x1/y1 and the latest move point in x2/y2, and each move compares
     * the two.
     */
    private var x1 = 0f
    private var x2 = 0f
    private var y1 = 0f
    private var y2 = 0f

    init {
        val mWebSettings = settings
        mWebSettings.loadsImagesAutomatically = true
        mWebSettings.javaScriptEnabled = true                         // 支援js
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE            // 關閉 webview 中 cache
        mWebSettings.useWideViewPort = true                              // 將圖片調整到適合webView的大小
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        mWebSettings.loadWithOverviewMode = true                        // 縮放至螢幕的大小
        mWebSettings.defaultTextEncodingName = "UTF-8"                    //設置編碼格式
        // Remote debugging is process-wide, so it is only switched on when the manifest marks the
        // app debuggable.
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                x1 = event.x
                y1 = event.y
                // Until the drag threshold is passed the parent cannot intercept, so small moves
                // stay with the page.
                requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                x2 = event.x
                y2 = event.y
                val min_move = 150.0f
                val xAbs = x1 - x2
                val xAbs2 = x2 - x1
                val yAbs = y1 - y2
                val yAbs2 = y2 - y1
                // Each branch tests one direction in pixels, strictly: down at x=100 then a move
                // to x=260 gives xAbs2=160, which is over 150, so the parent may take over; the
                // claim is not renewed until the next press.
                if (xAbs > min_move) {
                    requestDisallowInterceptTouchEvent(false)
                } else if (xAbs2 > min_move) {
                    requestDisallowInterceptTouchEvent(false)
                } else if (yAbs > min_move) {
                    requestDisallowInterceptTouchEvent(false)
                } else if (yAbs2 > min_move) {
                    requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
