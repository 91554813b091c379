// Stand-in for the IAB OM SDK partner build (not on any public registry):
// the loaded and impression events of one ad session; each is recorded once.
package com.iab.omid.library.aotternet.adsession;

public final class AdEvents {

    private final AdSession adSession;
    private boolean loaded;
    private boolean impressionOccurred;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    /** Makes the session's AdEvents (kept on the session); a session has one: a second call returns it. */
    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        AdEvents existing = adSession.getAdEvents();
        if (existing != null) {
            return existing;
        }
        AdEvents adEvents = new AdEvents(adSession);
        adSession.setAdEvents(adEvents);
        return adEvents;
    }

    /** Records that the ad loaded; ignored once the session is finished. */
    public void loaded() {
        if (adSession.isFinished()) {
            return;
        }
        loaded = true;
    }

    /** Records the impression; only the first call counts, and none once the session is finished. */
    public void impressionOccurred() {
        if (adSession.isFinished()) {
            return;
        }
        impressionOccurred = true;
    }

    public AdSession getAdSession() {
        return adSession;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isImpressionOccurred() {
        return impressionOccurred;
    }
}
