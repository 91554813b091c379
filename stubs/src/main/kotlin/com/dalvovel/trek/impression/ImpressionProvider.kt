// Stand-in for the maker's impression library com.dalvovel.trek.impression (not on any public registry):
// the tracker of one view. Once applied it measures the view on the main thread (a Handler on the
// main looper polling every POLL_INTERVAL_MS, and on view tree scroll / global layout changes):
//  - the visible fraction, area of getGlobalVisibleRect / (width * height), 0.0 when the view is not
//    attached, not shown or zero-sized, reported through onVisibleRangePercent(0.0..1.0);
//  - the vertical progress through the window, (rootHeight - top) / (rootHeight + height) clamped
//    to 0.0..1.0 (0.0 top at the window's bottom, 1.0 bottom past the window's top), through onRatio;
// each reported when it changes (and once more at every apply/resume), and calls onImpression(view)
// once the view has stayed at least the request's percent visible for its millisInFuture without a
// break (the timer restarts when it drops below). At most one impression per provider, none without
// an ImpressionRequest. The view state tracker hears the impression too when the listener is
// another one. Everything runs on the main looper: no threads.
package com.dalvovel.trek.impression

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver

class ImpressionProvider internal constructor(view: View) {

    private var view: View? = view
    private var request: ImpressionRequest? = null
    private var listener: ImpressionListener? = null
    private var viewStateTracker: ImpressionListener? = null
    private var treeObserver: ViewTreeObserver? = null

    private val handler = Handler(Looper.getMainLooper())
    private val rect = Rect()
    private val location = IntArray(2)

    private var applied = false
    private var lastPercent = Double.NaN
    private var lastRatio = Double.NaN
    private var visibleSince = NOT_VISIBLE

    /** True between apply()/resume() and pause()/destroy(). */
    var isRunning = false
        private set

    var isDestroyed = false
        private set

    /** True once onImpression was called. */
    var isImpressionOccurred = false
        private set

    private val pollRunnable = object : Runnable {
        override fun run() {
            if (!isRunning) return
            measure()
            if (isRunning) handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }
    private val impressionRunnable = Runnable { if (isRunning) measure() }
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { if (isRunning) measure() }
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { if (isRunning) measure() }

    fun impressionRequest(impressionRequest: ImpressionRequest): ImpressionProvider {
        if (!isDestroyed) request = impressionRequest
        return this
    }

    fun impressionListener(impressionListener: ImpressionListener): ImpressionProvider {
        if (!isDestroyed) listener = impressionListener
        return this
    }

    /** The tracker that owns this view hears the impression even when the listener is another one. */
    fun viewStateTracker(viewStateTracker: ImpressionListener): ImpressionProvider {
        if (!isDestroyed) this.viewStateTracker = viewStateTracker
        return this
    }

    /** Starts tracking (again) with the current request and listener; the impression timer restarts. */
    fun apply() {
        if (isDestroyed) return
        applied = true
        resetTimer()
        if (isRunning) {
            lastPercent = Double.NaN
            lastRatio = Double.NaN
            handler.removeCallbacks(pollRunnable)
            handler.post(pollRunnable)
        } else {
            start()
        }
    }

    /** Restarts tracking after pause(); does nothing before apply() or after destroy(). */
    fun resume() {
        if (applied && !isDestroyed && !isRunning) start()
    }

    /** Stops measuring and the impression timer until resume(). */
    fun pause() {
        stop()
    }

    /** Stops for good and lets go of the view, the listener and the request. */
    fun destroy() {
        if (isDestroyed) return
        stop()
        isDestroyed = true
        viewStateTracker = null
        view = null
        listener = null
        request = null
    }

    private fun start() {
        isRunning = true
        lastPercent = Double.NaN
        lastRatio = Double.NaN
        addTreeListeners()
        handler.post(pollRunnable)
    }

    private fun stop() {
        isRunning = false
        handler.removeCallbacks(pollRunnable)
        resetTimer()
        removeTreeListeners()
    }

    private fun resetTimer() {
        visibleSince = NOT_VISIBLE
        handler.removeCallbacks(impressionRunnable)
    }

    private fun measure() {
        val v = view ?: return
        val percent = visibleFraction(v)
        val ratio = ratio(v)
        if (percent != lastPercent) {
            lastPercent = percent
            listener?.onVisibleRangePercent(percent)
            if (!isRunning) return
        }
        if (ratio != lastRatio) {
            lastRatio = ratio
            listener?.onRatio(ratio)
            if (!isRunning) return
        }
        checkImpression(v, percent)
    }

    private fun checkImpression(v: View, percent: Double) {
        val req = request ?: return
        if (isImpressionOccurred) return
        if (percent <= 0.0 || percent * 100.0 < req.visibleRangePercent) {
            resetTimer()
            return
        }
        val now = SystemClock.uptimeMillis()
        if (visibleSince == NOT_VISIBLE) {
            visibleSince = now
            if (req.millisInFuture > 0) handler.postDelayed(impressionRunnable, req.millisInFuture)
        }
        if (now - visibleSince >= req.millisInFuture) {
            isImpressionOccurred = true
            resetTimer()
            listener?.onImpression(v)
            viewStateTracker?.takeIf { it !== listener }?.onImpression(v)
        }
    }

    private fun visibleFraction(v: View): Double {
        val width = v.width
        val height = v.height
        if (!v.isAttachedToWindow || !v.isShown || width <= 0 || height <= 0) return 0.0
        if (!v.getGlobalVisibleRect(rect)) return 0.0
        val visibleArea = rect.width().toDouble() * rect.height().toDouble()
        return (visibleArea / (width.toDouble() * height.toDouble())).coerceIn(0.0, 1.0)
    }

    private fun ratio(v: View): Double {
        val height = v.height
        if (!v.isAttachedToWindow || height <= 0) return 0.0
        val screenHeight = v.rootView.height
        if (screenHeight <= 0) return 0.0
        v.getLocationInWindow(location)
        val top = location[1]
        return ((screenHeight - top).toDouble() / (screenHeight + height).toDouble()).coerceIn(0.0, 1.0)
    }

    private fun addTreeListeners() {
        val observer = view?.viewTreeObserver ?: return
        if (!observer.isAlive) return
        observer.addOnScrollChangedListener(scrollListener)
        observer.addOnGlobalLayoutListener(layoutListener)
        treeObserver = observer
    }

    // The view's observer is merged into the window's when the view attaches, so both the one the
    // listeners were added to and the view's current one are cleaned.
    private fun removeTreeListeners() {
        val observers = listOfNotNull(treeObserver, view?.viewTreeObserver).distinct()
        treeObserver = null
        for (observer in observers) {
            if (!observer.isAlive) continue
            observer.removeOnScrollChangedListener(scrollListener)
            observer.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    companion object {
        /** How often the view is measured while running. */
        const val POLL_INTERVAL_MS = 100L
        private const val NOT_VISIBLE = -1L
    }
}
