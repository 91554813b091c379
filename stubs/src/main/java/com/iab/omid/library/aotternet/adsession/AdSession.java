// Stand-in for the IAB OM SDK partner build (not on any public registry):
// one measured ad: its configuration and context, the registered ad view, friendly obstructions,
// and whether it was started / finished. The state is kept readable so tests can check the OM calls.
package com.iab.omid.library.aotternet.adsession;

import android.view.View;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSession {

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final List<View> friendlyObstructions = new ArrayList<>();
    private View adView;
    private AdEvents adEvents;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    /** A configuration and a context are required, else IllegalArgumentException. */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        return new AdSession(configuration, context);
    }

    /** Keeps the view as the ad view; ignored once the session is finished. */
    public void registerAdView(View adView) {
        if (finished) {
            return;
        }
        this.adView = adView;
    }

    /** Adds the view once to the friendly obstructions; ignored once the session is finished. */
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (finished || view == null || friendlyObstructions.contains(view)) {
            return;
        }
        friendlyObstructions.add(view);
    }

    public void removeAllFriendlyObstructions() {
        if (finished) {
            return;
        }
        friendlyObstructions.clear();
    }

    public void start() {
        if (finished) {
            return;
        }
        started = true;
    }

    public void finish() {
        finished = true;
    }

    void setAdEvents(AdEvents adEvents) {
        this.adEvents = adEvents;
    }

    public AdSessionConfiguration getConfiguration() {
        return configuration;
    }

    public AdSessionContext getContext() {
        return context;
    }

    /** The view given to registerAdView, or null. */
    public View getAdView() {
        return adView;
    }

    /** The friendly obstructions in the order they were added (read-only). */
    public List<View> getFriendlyObstructions() {
        return Collections.unmodifiableList(friendlyObstructions);
    }

    /** The AdEvents made for this session by AdEvents.createAdEvents, or null. */
    public AdEvents getAdEvents() {
        return adEvents;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }
}
