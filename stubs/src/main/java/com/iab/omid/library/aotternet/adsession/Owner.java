// Stand-in for the IAB OM SDK partner build (not on any public registry):
// who fires the impression / media events of an ad session (only the owners the SDK uses).
package com.iab.omid.library.aotternet.adsession;

public enum Owner {
    NATIVE,
    NONE
}
