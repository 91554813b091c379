/*
 * Builds an OMID session for HTML ad content in a WebView once the view is known. Callers set the
 * video flag with isVideoAd, then call setView, which creates the session and hands it back to the
 * owning TKOmidAdSession2 so that owner's impression and stop calls use it; the returned
 * ApplyHtmlAdSession is built from this object and the view.
 */
package com.dalvovel.net.trek.om;

import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;

import com.dalvovel.net.trek.util.TrekLog;
import com.iab.omid.library.aotternet.adsession.AdSession;
import com.iab.omid.library.aotternet.adsession.AdSessionConfiguration;
import com.iab.omid.library.aotternet.adsession.AdSessionContext;
import com.iab.omid.library.aotternet.adsession.Owner;
import com.iab.omid.library.aotternet.adsession.VerificationScriptResource;

import java.util.List;

public class HtmlAdSession {

    AdSession omidAdSession;
    private boolean videoAd = false;
    private List<VerificationScriptResource> verificationResources;
    private final TKOmidAdSession2 owner;

    public HtmlAdSession(TKOmidAdSession2 owner, AdSession omidAdSession, List<VerificationScriptResource> verificationResources) {
        this.owner = owner;
        this.omidAdSession = omidAdSession;
        this.verificationResources=verificationResources;
        Log.w("HtmlAdSession","init");
    }

    private void initHtmlSession(WebView webView) {
        try {
            AdSessionContext mAdSessionContext = AdSessionContext.createHtmlAdSessionContext(
                    TKOmidViewabilty.getInstance().getTrekPartner(),
                    webView, "");
            // Video ads let the JavaScript side own impressions and video events; otherwise the
            // native side owns impressions and no video events owner is set.
            Owner ownerParty =  (videoAd) ?  Owner.JAVASCRIPT :  Owner.NATIVE ;
            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(ownerParty, videoAd ? ownerParty : null, false);
            omidAdSession = AdSession.createAdSession(adSessionConfiguration, mAdSessionContext);
            // On failure this push is skipped, and both this object and the owner keep their
            // earlier session.
            owner.setOmidAdSession(omidAdSession);
            Log.w("HtmlAdSession","init Html");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.w("HtmlAdSession",String.valueOf(e));
        }catch (NullPointerException e){
            Log.w("HtmlAdSession",String.valueOf(e));
            TrekLog.e("OMID Ad Session - Exception", e);
        }
    }

    /**
     * Returns this for chaining; must be called before setView, which reads the flag.
     */
    public HtmlAdSession isVideoAd(boolean videoAd) {
        Log.w("HtmlAdSession","isVideoAd"+String.valueOf(videoAd));
        this.videoAd = videoAd;
        return HtmlAdSession.this;
    }

    public ApplyHtmlAdSession setView(@Nullable WebView view){
        initHtmlSession(view);
        Log.w("HtmlAdSession","setView");
        return new ApplyHtmlAdSession(this,view);
    }

}
