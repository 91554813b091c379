// Stand-in for the IAB OM SDK partner build (not on any public registry):
// activation and version of the OM SDK, as called by TrekOmLauncher / OmViewability / TrekAds.
package com.iab.omid.library.aotternet;

import android.content.Context;

public final class Omid {

    private static final String VERSION = "1.0.0-stub";

    private static boolean active;

    private Omid() {
    }

    /** Activates the OM SDK; a null context is refused with IllegalArgumentException. */
    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        return VERSION;
    }
}
