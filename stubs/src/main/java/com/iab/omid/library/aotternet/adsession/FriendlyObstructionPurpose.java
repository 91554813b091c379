// Stand-in for the IAB OM SDK partner build (not on any public registry):
// why a view over the ad is a friendly obstruction (only the purpose the SDK uses).
package com.iab.omid.library.aotternet.adsession;

public enum FriendlyObstructionPurpose {
    OTHER
}
