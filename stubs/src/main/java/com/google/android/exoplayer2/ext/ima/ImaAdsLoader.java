// Stand-in for ExoPlayer 2.19.1's IMA extension (exoplayer-ima; its IMA SDK dependency is not
// served by any registry this build reaches): the AdsLoader that DalvovelPlayerView hands to
// DefaultMediaSourceFactory. It keeps what it is given (player, content types, the ad tag of each
// AdsMediaSource) readable, and reports an ad playback state with no ads: no ad is played by a
// stand-in, the content plays on.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {

        private final Context context;
        private ImaSdkSettings imaSdkSettings;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context is null");
            }
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
            return this;
        }

        public ImaAdsLoader build() {
            ImaSdkSettings settings = imaSdkSettings != null
                    ? imaSdkSettings : ImaSdkFactory.getInstance().createImaSdkSettings();
            return new ImaAdsLoader(context, settings);
        }
    }

    private final Context context;
    private final ImaSdkSettings imaSdkSettings;
    private Player player;
    private int[] supportedContentTypes = new int[0];
    private DataSpec adTagDataSpec;
    private AdsMediaSource adsMediaSource;
    private EventListener eventListener;
    private boolean released;

    private ImaAdsLoader(Context context, ImaSdkSettings imaSdkSettings) {
        this.context = context;
        this.imaSdkSettings = imaSdkSettings;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        released = true;
        player = null;
        adsMediaSource = null;
        eventListener = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        this.supportedContentTypes = contentTypes == null ? new int[0] : contentTypes.clone();
    }

    /** Keeps the ad tag it is asked for, then reports an ad playback state without ads. */
    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        this.adsMediaSource = adsMediaSource;
        this.adTagDataSpec = adTagDataSpec;
        this.eventListener = eventListener;
        if (eventListener != null) {
            eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
        }
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        if (this.adsMediaSource == adsMediaSource) {
            this.adsMediaSource = null;
            this.eventListener = null;
        }
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
        // No ads are loaded, so no ad media period is ever prepared.
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
                                   IOException exception) {
        // No ads are loaded, so no ad media period is ever prepared.
    }

    public Context getContext() {
        return context;
    }

    /** The player last given to setPlayer (null after setPlayer(null) or release()). */
    public Player getPlayer() {
        return player;
    }

    public int[] getSupportedContentTypes() {
        return supportedContentTypes.clone();
    }

    /** The ad tag URI of the last start(), or null before any. */
    public Uri getAdTagUri() {
        return adTagDataSpec == null ? null : adTagDataSpec.uri;
    }

    public boolean isReleased() {
        return released;
    }
}
