/*
 * Defines string constants for the call actions CALL_OUT, CALL_IN and CALL_BLOCK, plus UNKNOWN;
 * each value equals its own name.
 */
package com.dalvovel.net.trek.annomation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PlaceAction {

    String CALL_OUT      = "CALL_OUT";
    String CALL_IN       = "CALL_IN";
    String CALL_BLOCK    = "CALL_BLOCK";

    String UNKNOWN       = "UNKNOWN";

}
