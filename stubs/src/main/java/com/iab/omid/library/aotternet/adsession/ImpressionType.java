// Stand-in for the IAB OM SDK partner build (not on any public registry):
// what counts as an impression for an ad session (only the type the SDK uses).
package com.iab.omid.library.aotternet.adsession;

public enum ImpressionType {
    VIEWABLE
}
