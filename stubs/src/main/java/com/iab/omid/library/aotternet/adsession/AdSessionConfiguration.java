// Stand-in for the IAB OM SDK partner build (not on any public registry):
// the creative type, impression type and event owners of an ad session.
package com.iab.omid.library.aotternet.adsession;

/**
 * Holds the settings passed to createAdSessionConfiguration, which rejects a null creative type,
 * impression type or impression owner with IllegalArgumentException and stores a null media events
 * owner as NONE.
 */
public final class AdSessionConfiguration {

    private final CreativeType creativeType;
    private final ImpressionType impressionType;
    private final Owner impressionOwner;
    private final Owner mediaEventsOwner;
    private final boolean isolateVerificationScripts;

    private AdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
                                   Owner impressionOwner, Owner mediaEventsOwner,
                                   boolean isolateVerificationScripts) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.impressionOwner = impressionOwner;
        this.mediaEventsOwner = mediaEventsOwner;
        this.isolateVerificationScripts = isolateVerificationScripts;
    }

    /** Creative type, impression type and impression owner must be given, else IllegalArgumentException. */
    public static AdSessionConfiguration createAdSessionConfiguration(
            CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        if (creativeType == null || impressionType == null || impressionOwner == null) {
            throw new IllegalArgumentException("Creative type, impression type and impression owner are required");
        }
        return new AdSessionConfiguration(creativeType, impressionType, impressionOwner,
                mediaEventsOwner == null ? Owner.NONE : mediaEventsOwner, isolateVerificationScripts);
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }

    public ImpressionType getImpressionType() {
        return impressionType;
    }

    public Owner getImpressionOwner() {
        return impressionOwner;
    }

    public Owner getMediaEventsOwner() {
        return mediaEventsOwner;
    }

    public boolean isIsolateVerificationScripts() {
        return isolateVerificationScripts;
    }
}
