// Stand-in for the IAB OM SDK partner build (not on any public registry):
// what an ad session measures: a native ad (OM JS + verification scripts) or an HTML ad in a WebView.
package com.iab.omid.library.aotternet.adsession;

import android.webkit.WebView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSessionContext {

    private final Partner partner;
    private final WebView webView;
    private final String omidJsScriptContent;
    private final List<VerificationScriptResource> verificationScriptResources;
    private final String contentUrl;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScriptContent,
                             List<VerificationScriptResource> verificationScriptResources,
                             String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = verificationScriptResources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    /** The partner must be given, else IllegalArgumentException. */
    public static AdSessionContext createNativeAdSessionContext(
            Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources,
            String contentUrl, String customReferenceData) {
        if (partner == null) {
            throw new IllegalArgumentException("Partner is null");
        }
        List<VerificationScriptResource> resources = verificationScriptResources == null
                ? Collections.<VerificationScriptResource>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(verificationScriptResources));
        return new AdSessionContext(partner, null, omidJsScriptContent, resources,
                contentUrl, customReferenceData);
    }

    /** The partner and the WebView must be given, else IllegalArgumentException. */
    public static AdSessionContext createHtmlAdSessionContext(
            Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        if (partner == null) {
            throw new IllegalArgumentException("Partner is null");
        }
        if (webView == null) {
            throw new IllegalArgumentException("WebView is null");
        }
        return new AdSessionContext(partner, webView, null,
                Collections.<VerificationScriptResource>emptyList(), contentUrl, customReferenceData);
    }

    /** True for a context made by createHtmlAdSessionContext. */
    public boolean isHtml() {
        return webView != null;
    }

    public Partner getPartner() {
        return partner;
    }

    /** The WebView of an HTML context; null for a native one. */
    public WebView getWebView() {
        return webView;
    }

    /** The OM JS service script of a native context; null for an HTML one. */
    public String getOmidJsScriptContent() {
        return omidJsScriptContent;
    }

    public List<VerificationScriptResource> getVerificationScriptResources() {
        return verificationScriptResources;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCustomReferenceData() {
        return customReferenceData;
    }
}
