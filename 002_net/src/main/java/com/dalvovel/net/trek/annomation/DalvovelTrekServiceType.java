/*
 * Holds string constants naming trek and mediation services, the tracker, and ALL for the whole
 * set of services.
 */
package com.dalvovel.net.trek.annomation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means the annotation is dropped at compile time.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DalvovelTrekServiceType {

    // For Trek
    String TREK                  = "TREK";
    String ADMOB_MEDIATION       = "ADMOB_MEDIATION";
    String MOPUB_MEDIATION       = "MOPUB_MEDIATION";

    // For Tracker
    String TRACKER               = "TRACKER";

    // Whole services
    String ALL                   = "ALL";
}
