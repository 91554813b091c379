// Stand-in for the IAB OM SDK partner build (not on any public registry):
// the kind of creative an ad session measures (only the kinds the SDK uses).
package com.iab.omid.library.aotternet.adsession;

public enum CreativeType {
    HTML_DISPLAY,
    NATIVE_DISPLAY
}
