/*
 * Shows one ad's media inside a host container. load first tears down earlier work, then posts a
 * runnable to the container so that sizing can read the container's measured width. That runnable
 * sizes the root, fills the background holder from the ad, and then shows either the video player
 * or the web view. When that child reports ready, the background fades out over 300 ms, the
 * animator listener set in init hides it, and the registered TrekMediaViewListener receives
 * onLoaded with the child. pause and resume are forwarded to both children whichever one is
 * showing, and destroy also cancels a pending sizing runnable.
 */
package com.dalvovel.net.trek.ads

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvovel.net.databinding.ViewDalvovelMediaBinding
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.extension.resize
import com.dalvovel.net.extension.setImage
import com.dalvovel.net.trek.TrekDataKey
import com.dalvovel.net.trek.ads.base.TrekBaseView
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerViewListener
import com.dalvovel.net.trek.ads.webview.DalvovelWebView

class TrekMediaView : TrekBaseView {

    private val TAG = TrekMediaView::class.java.simpleName

    private lateinit var viewBinding: ViewDalvovelMediaBinding

    private var trekMediaViewListener: TrekMediaViewListener? = null

    /**
     * Kept so that destroy can take the sizing runnable off the container's queue if it has not
     * run yet.
     */
    private var containerViewRunnable: Runnable? = null

    /**
     * The view the runnable was posted to; removeCallbacks has to be called on this same view to
     * cancel it.
     */
    private var containerView: View? = null

    constructor(context: Context): super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs){
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * Inflates the layout attached to this view, so the binding's root is a child whose width
     * fills the parent and which is pinned on all four sides.
     */
    private fun init() {
        viewBinding =
            ViewDalvovelMediaBinding.inflate(LayoutInflater.from(context), this, true)

        viewBinding.root.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }

        tag = TrekDataKey.TREK_MEDIA_VIEW_TAG

        // ViewPropertyAnimator is reused per view, so this one listener also covers every later
        // fade of the background holder.
        initAnimatorListener()
    }

    fun setTrekMediaViewListener(trekMediaViewListener: TrekMediaViewListener?) {
        this.trekMediaViewListener = trekMediaViewListener
    }

    /**
     * destroy runs first so that a second load neither runs the previous ad's queued runnable nor
     * leaves its player or web view visible.
     */
    fun load(containerView: View, trekNativeAd: TrekNativeAd) {
        destroy()
        this.containerView = containerView

        // Sizing waits until the container has been measured
        containerViewRunnable = Runnable {
            // Banners are sized from the media source's own width and height; every other type
            // takes the container's measured width plus the ad's aspect ratio, which is why this
            // waits for the posted runnable.
            if (trekNativeAd.adType == TrekDataKey.BANNER) {
                viewBinding.root.resize(trekNativeAd.mediaSrc.width, trekNativeAd.mediaSrc.height)
            } else {
                viewBinding.root.resize(containerView.measuredWidth, trekNativeAd.mediaContentAspectRatio)
            }

            viewBinding.backgroundHolder.setImage(trekNativeAd)

            if(trekNativeAd.isVideoAd()) {
                loadDalvovelPlayerView(trekNativeAd)
            } else {
                loadDalvovelWebView(trekNativeAd)
            }
        }.apply {
            containerView.post(this)
        }
    }

    /**
     * Both null-checks make this a no-op before the first load; children are destroyed and hidden
     * whichever one was in use.
     */
    fun destroy() {
        containerViewRunnable?.let { containerView?.removeCallbacks(it) }
        containerViewRunnable = null
        viewBinding.dalvovelPlayerView.destroy()
        viewBinding.dalvovelWebView.destroy()
        viewBinding.dalvovelPlayerView.visibility = GONE
        viewBinding.dalvovelWebView.visibility = GONE
        viewBinding.backgroundHolder.visibility = GONE
    }

    fun pause() {
        viewBinding.dalvovelPlayerView.pause()
        viewBinding.dalvovelWebView.pause()
    }

    fun resume() {
        viewBinding.dalvovelPlayerView.resume()
        viewBinding.dalvovelWebView.resume()
    }

    /**
     * Only the web view is told about the impression; the player view is not notified.
     */
    fun notifyCatrunImpressionOccurred() {
        viewBinding.dalvovelWebView.notifyCatrunImpressionOccurred()
    }

    /**
     * The player fills this view, and its listener is replaced on each load, so only the latest
     * ad's callbacks reach trekMediaViewListener.
     */
    private fun loadDalvovelPlayerView(trekNativeAd: TrekNativeAd) {
        val dalvovelPlayerView = viewBinding.dalvovelPlayerView.apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
            visibility = VISIBLE
            setDalvovelPlayerViewListener(object : DalvovelPlayerViewListener {
                override fun onVideoReady() {
                    viewBinding.backgroundHolder.animate()?.apply {
                        alpha(0F)
                        duration = 300
                    }
                    // Inside apply, this@apply is the player view itself, so the listener receives
                    // the child that became ready.
                    trekMediaViewListener?.onLoaded(this@apply)
                }
            })
        }

        dalvovelPlayerView.initialize(trekNativeAd)
    }

    private fun loadDalvovelWebView(trekNativeAd: TrekNativeAd) {
        val dalvovelWebView = viewBinding.dalvovelWebView.apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
            visibility = VISIBLE
            setDalvovelWebViewListener(object : DalvovelWebView.DalvovelWebViewListener {
                // The click URL goes to the ad's controller; if the ad has no controller, it is
                // dropped.
                override fun onSendUrlClc(urlClcString: String) {
                    trekNativeAd.trekAdController?.getClickEvent(urlClcString)
                }

                override fun onPageLoaded() {
                    viewBinding.backgroundHolder.animate()?.apply {
                        alpha(0F)
                        duration = 300
                    }
                    trekMediaViewListener?.onLoaded(this@apply)
                }

                override fun onClicked() {
                    trekNativeAd.trekAdListener?.onAdClicked()
                }
            })
        }

        dalvovelWebView.loadAd(trekNativeAd)
    }

    /**
     * Obstructions are registered only with the player view, not with the web view.
     */
    fun addFriendlyObstruction(view: View) {
        viewBinding.dalvovelPlayerView.addFriendlyObstructionView(view)
    }

    private fun initAnimatorListener() {
        viewBinding.backgroundHolder.animate().setListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                // Runs after each fade so the transparent background no longer takes part in
                // layout or drawing.
                override fun onAnimationEnd(animation: Animator) {
                    viewBinding.backgroundHolder.visibility = GONE
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            }
        )
    }

    interface TrekMediaViewListener {
        /**
         * The empty default body lets implementers leave this method out.
         */
        fun onLoaded(view: View) {}
    }

}
