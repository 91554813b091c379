// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3; not served by any registry this build reaches):
// the factory DalvovelPlayerView asks for IMA settings.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }
}
