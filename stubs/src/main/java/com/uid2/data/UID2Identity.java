// Stand-in for the UID2 Android SDK (not on any public registry):
// the identity (tokens and their times) that Uid2Utils hands to UID2Manager.
package com.uid2.data;

public final class UID2Identity {

    private final String advertisingToken;
    private final String refreshToken;
    private final long identityExpires;
    private final long refreshFrom;
    private final long refreshExpires;
    private final String refreshResponseKey;

    public UID2Identity(String advertisingToken, String refreshToken, long identityExpires,
                        long refreshFrom, long refreshExpires, String refreshResponseKey) {
        this.advertisingToken = advertisingToken;
        this.refreshToken = refreshToken;
        this.identityExpires = identityExpires;
        this.refreshFrom = refreshFrom;
        this.refreshExpires = refreshExpires;
        this.refreshResponseKey = refreshResponseKey;
    }

    /**
     * The only getter in this stub; the UID2 SDK's identity exposes every field.
     */
    public String getAdvertisingToken() {
        return advertisingToken;
    }
}
