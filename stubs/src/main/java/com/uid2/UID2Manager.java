// Stand-in for the UID2 Android SDK (not on any public registry):
// the process-wide holder of the current UID2 identity; its advertising token is read by Uid2Utils.
package com.uid2;

import com.uid2.data.UID2Identity;

public final class UID2Manager {

    private static final UID2Manager INSTANCE = new UID2Manager();

    private UID2Identity currentIdentity;

    private UID2Manager() {
    }

    public static UID2Manager getInstance() {
        return INSTANCE;
    }

    /** Keeps the identity as the current one. */
    public synchronized void setIdentity(UID2Identity identity) {
        this.currentIdentity = identity;
    }

    /** The identity last given to setIdentity, or null. */
    public synchronized UID2Identity getCurrentIdentity() {
        return currentIdentity;
    }

    /** The current identity's advertising token, or null when there is no identity. */
    public synchronized String getAdvertisingToken() {
        return currentIdentity == null ? null : currentIdentity.getAdvertisingToken();
    }
}
