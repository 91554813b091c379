/*
 * Plays a VAST video ad with ExoPlayer and the IMA ads loader inside a ConstraintLayout, building
 * the player when the view is attached to a window and tearing it down when it is detached.
 * resumePlayer runs initDalvovelPlayer, initPlayer and play in that order, and destroyPlayer runs
 * pause and then releasePlayer. Playback starts muted, and the volume button switches between
 * volume 0 and 1. Audio focus is requested only when the volume is 1; otherwise any focus held is
 * given back. A Player.Listener reports readiness to the DalvovelPlayerViewListener and rebuilds
 * the player after an idle state only if it had reached ready.
 */
package com.dalvovel.net.trek.ads.vast

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex
import com.dalvovel.net.R
import com.dalvovel.net.databinding.ViewDalvovelPlayerBinding
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.extension.reSizeForVastView
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.util.Locale

class DalvovelPlayerView(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet), View.OnAttachStateChangeListener {

    /**
     * Assigned in initDalvovelPlayer and handed to the PlayerView; most methods reach the player
     * through the PlayerView, whose player releasePlayer sets to null.
     */
    private var player: SimpleExoPlayer? = null

    private var imaAdsLoader: ImaAdsLoader? = null

    private var audioManager: AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var audioAttributes: AudioAttributes? = null

    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * Holds the last result of requestAudioFocus; only AUDIOFOCUS_REQUEST_GRANTED starts playback.
     */
    private var focusRequest: Int = -1

    private var vastTag: String = ""

    /**
     * resumePlayer sets this to false and STATE_READY sets it to true; it decides whether an idle
     * state rebuilds the player.
     */
    private var isVideoReady = false

    private lateinit var viewBinding: ViewDalvovelPlayerBinding

    private var dalvovelPlayerViewListener: DalvovelPlayerViewListener? = null

    private val friendlyObstructionViews = mutableListOf<View>()

    init {
        // Inflating with this view as the root attaches the layout's children to it, so the
        // binding is bound to this view.
        val view = LayoutInflater.from(context).inflate(R.layout.view_dalvovel_player, this)
        viewBinding = ViewDalvovelPlayerBinding.bind(view)
        MultiDex.install(context)
        initView()
    }

    private fun initView() {
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        this.layoutParams = layoutParams
        // post waits until after layout, when measuredWidth holds the real width instead of 0.
        this.post {
            reSizeForVastView(this.measuredWidth)
        }
        viewBinding.dalvovelPlayerView.visibility = View.VISIBLE
        // Toggling the volume before play means turning sound on requests audio focus, and turning
        // it off gives focus back.
        viewBinding.volumeImageView.setOnClickListener {
            setVolumeAndIcon()
            play()
        }
        // The view listens to its own attach events, so the player's lifecycle follows window
        // attachment.
        addOnAttachStateChangeListener(this)
    }

    /**
     * Builds the IMA loader and an ExoPlayer whose media source factory supplies that loader and
     * uses the PlayerView for ads, then starts muted and shows the silent icon.
     */
    private fun initDalvovelPlayer() {
        context?.let { ctx ->
            val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
            imaSdkSettings.language = getLanguage()
            imaAdsLoader = ImaAdsLoader
                .Builder(ctx)
                .setImaSdkSettings(imaSdkSettings)
                .build()
            val dataSourceFactory =
                DefaultDataSourceFactory(ctx, Util.getUserAgent(ctx, TREK))
            val mediaSourceFactory: MediaSourceFactory =
                DefaultMediaSourceFactory(dataSourceFactory)
                    .setAdsLoaderProvider { imaAdsLoader }
                    .setAdViewProvider(viewBinding.dalvovelPlayerView)
            player = SimpleExoPlayer.Builder(ctx)
                .setMediaSourceFactory(mediaSourceFactory)
                .build()

            viewBinding.dalvovelPlayerView.player = player
            // The loader is given the player before the media item with the ad tag is prepared in
            // initPlayer.
            imaAdsLoader?.setPlayer(viewBinding.dalvovelPlayerView.player)
            viewBinding.dalvovelPlayerView.player?.volume = 0f
            viewBinding.volumeImageView.setImageDrawable(
                ContextCompat.getDrawable(
                    ctx,
                    android.R.drawable.ic_lock_silent_mode
                )
            )
        }
    }

    /**
     * Sets a media item that carries the VAST tag as its ad tag and prepares it without auto-play,
     * leaving play() to decide whether playback starts.
     */
    private fun initPlayer() {
        val mediaItem: MediaItem = MediaItem
            .Builder()
            .setUri("")
            .setAdTagUri(vastTag)
            .build()
        viewBinding.dalvovelPlayerView.player?.let {
            it.setMediaItem(mediaItem)
            // A fresh player is built just before each call, so each player gets this listener
            // once; releasePlayer removes it.
            it.addListener(playerEventListener)
            it.prepare()
            it.playWhenReady = false
            // Despite its name, this only builds the AudioFocusRequest used on API 26 and above.
            // It must run before requestAudioFocus, which gives -1 while the request is null.
            setAbandonAudioFocus()
        }
    }

    fun setVastTag(@NonNull vastTag: String) {
        this.vastTag = vastTag
    }

    /**
     * Uses an empty tag when mediaSrc has no ad tag URI. If the view is not attached yet, the tag
     * waits for onViewAttachedToWindow.
     */
    fun initialize(trekNativeAd: TrekNativeAd) {
        setVastTag(trekNativeAd.mediaSrc.getAdTagUri()?.toString() ?: "")
        if (isAttachedToWindow) {
            // Tears down first, so the old player and ads loader are released before new ones
            // replace the fields.
            destroyPlayer()
            resumePlayer()
        }
    }

    fun setDalvovelPlayerViewListener(dalvovelPlayerViewListener: DalvovelPlayerViewListener) {
        this.dalvovelPlayerViewListener = dalvovelPlayerViewListener
    }

    fun addFriendlyObstructionView(view: View) {
        friendlyObstructionViews.add(view)
    }

    fun resume() {
        play()
    }

    fun destroy() {
        destroyPlayer()
    }

    private fun setAbandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            // Delayed gain is accepted, so a late grant arrives through audioFocusChangeListener
            // as AUDIOFOCUS_GAIN, which calls play.
            audioFocusRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes!!)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build()
        }
    }

    /**
     * Uses the prebuilt request on API 26 and above and the stream-based call below that. Only a
     * granted result sets playWhenReady; a failed or delayed request leaves the player paused
     * until focus changes.
     */
    private fun requestAudioFocus() {
        focusRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusRequest == null) -1
            else audioManager.requestAudioFocus(audioFocusRequest!!)
        } else {
            audioManager.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }
        when (focusRequest) {
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                canPlayWhenReady()
            }
        }
    }

    /**
     * Gaining focus calls play again; a permanent or transient loss calls setVolumeAndIcon, which
     * switches between muted and full volume.
     */
    private val audioFocusChangeListener =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    play()
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    setVolumeAndIcon()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    setVolumeAndIcon()
                }
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                    play()
                }
            }
        }

    /**
     * At volume 1, focus is requested first and playback waits for the grant. At any other volume,
     * playback starts at once and held focus is given back; for example, a fresh player at 0 plays
     * muted without focus.
     */
    fun play() {
        if (viewBinding.dalvovelPlayerView.player?.volume == 1f) {
            requestAudioFocus()
        } else {
            canPlayWhenReady()
            releaseAbandonAudioFocus()
        }
    }

    /**
     * The loader is detached from the player before it is released. Clearing audioFocusRequest
     * makes a later releaseAbandonAudioFocus on API 26 and above do nothing until
     * setAbandonAudioFocus runs again.
     */
    fun releasePlayer() {
        imaAdsLoader?.let {
            it.setPlayer(null)
            it.release()
            imaAdsLoader = null
        }
        viewBinding.dalvovelPlayerView.player?.let {
            it.removeListener(playerEventListener)
            it.release()
            viewBinding.dalvovelPlayerView.player = null
        }
        audioAttributes = null
        audioFocusRequest = null
    }

    fun releaseAbandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest!!)
            }
        } else {
            audioManager.abandonAudioFocus(audioFocusChangeListener)
        }
    }

    /**
     * Also forces mute, so a later play() starts silently without requesting focus.
     */
    fun pause() {
        viewBinding.dalvovelPlayerView.player?.let {
            it.playWhenReady = false
            it.volume = 0f
            viewBinding.volumeImageView.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    android.R.drawable.ic_lock_silent_mode
                )
            )
            releaseAbandonAudioFocus()
        }
    }

    /**
     * The flag is set only when it is false.
     */
    private fun canPlayWhenReady() {
        viewBinding.dalvovelPlayerView.player?.let {
            if (!it.playWhenReady) {
                it.playWhenReady = true
            }
        }
    }

    /**
     * Volume 1 becomes 0 with the silent icon; any other volume becomes 1 with the sound-on icon.
     */
    private fun setVolumeAndIcon() {
        viewBinding.dalvovelPlayerView.player?.let {
            if (viewBinding.dalvovelPlayerView.player?.volume == 1f) {
                viewBinding.volumeImageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        android.R.drawable.ic_lock_silent_mode
                    )
                )
                it.volume = 0f

            } else {
                viewBinding.volumeImageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        android.R.drawable.ic_lock_silent_mode_off
                    )
                )
                it.volume = 1f
            }
        }
    }

    /**
     * Each attach builds a new player from the current vastTag.
     */
    override fun onViewAttachedToWindow(view: View) {
        resumePlayer()
    }

    override fun onViewDetachedFromWindow(view: View) {
        destroyPlayer()
    }

    /**
     * pause runs before releasePlayer so focus is given back while the focus request still exists.
     */
    private fun destroyPlayer() {
        pause()
        releasePlayer()
    }

    private fun resumePlayer() {
        isVideoReady = false
        initDalvovelPlayer()
        initPlayer()
        play()
    }

    private val playerEventListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            releaseAbandonAudioFocus()
        }

        override fun onPlaybackStateChanged(state: Int) {
            super.onPlaybackStateChanged(state)
            if (state == Player.STATE_READY) {
                isVideoReady = true
                // The volume button is shown once the first ready state arrives.
                viewBinding.volumeImageView.visibility = View.VISIBLE
                dalvovelPlayerViewListener?.onVideoReady()
            }
            if (state == Player.STATE_IDLE) {
                // Idle after preparation follows an error or a stop; the player is torn down
                // either way.
                destroyPlayer()
                // Built again only after it played: a failing tag is not loaded over and over
                if (isVideoReady) resumePlayer()
            }
            // An ended ad gives focus back but keeps the player.
            if (state == Player.STATE_ENDED) releaseAbandonAudioFocus()
        }
    }

    /**
     * Maps "zh" to "zh_tw" for the IMA settings and passes any other language code unchanged; for
     * example, "en" stays "en".
     */
    private fun getLanguage(): String {
        val language: String = Locale.getDefault().language
        return if (language == "zh") language + "_" + "tw"
        else language
    }

    companion object {
        /**
         * Passed to Util.getUserAgent as the application name in the user agent string.
         */
        private const val TREK = "Trek"
    }
}
