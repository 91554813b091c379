/*
 * Lists string constants for seven entity kinds plus UNKNOWN, each value equal to its own name.
 */
package com.dalvovel.net.trek.annomation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EntityType {

    String POST     = "POST";
    String PLACE    = "PLACE";
    String GAME     = "GAME";
    String MUSIC    = "MUSIC";
    String VIDEO    = "VIDEO";
    String MERCHANT = "MERCHANT";
    String ITEM     = "ITEM";

    String UNKNOWN  = "UNKNOWN";

}
