// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3; not served by any registry this build reaches):
// the IMA settings DalvovelPlayerView fills in (the UI language) and hands to ImaAdsLoader.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {

    private String language = "en";

    ImaSdkSettings() {
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
