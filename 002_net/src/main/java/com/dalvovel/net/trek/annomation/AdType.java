/*
 * Defines three ad type string constants, each equal to its own name, on a source-only annotation.
 */
package com.dalvovel.net.trek.annomation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdType {

    String AD_TYPE_NATIVE = "AD_TYPE_NATIVE";
    String AD_TYPE_NATIVE_VIDEO = "AD_TYPE_NATIVE_VIDEO";
    String AD_TYPE_SUPR_AD = "AD_TYPE_SUPR_AD";
}
