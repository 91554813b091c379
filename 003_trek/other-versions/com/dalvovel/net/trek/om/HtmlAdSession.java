package com.dalvovel.net.trek.om;

import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;

import com.a.a.a.a.b.b;
import com.a.a.a.a.b.c;
import com.a.a.a.a.b.d;
import com.a.a.a.a.b.f;
import com.a.a.a.a.b.h;
import com.dalvovel.net.trek.util.TrekLog;

import java.util.List;

public class HtmlAdSession {

    b omidAdSession;
    private boolean videoAd = false;
    private List<h> verificationResources;
    private final TKOmidAdSession2 owner;

    public HtmlAdSession(TKOmidAdSession2 owner, b omidAdSession, List<h> verificationResources) {
        this.owner = owner;
        this.omidAdSession = omidAdSession;
        this.verificationResources=verificationResources;
        Log.w("HtmlAdSession","init");
    }

    private void initHtmlSession(WebView webView) {
        try {
            d mAdSessionContext = d.a(
                    TKOmidViewabilty.getInstance().getTrekPartner(),
                    webView, "");
            f ownerParty =  (videoAd) ?  f.JAVASCRIPT :  f.NATIVE ;
            c adSessionConfiguration = c.a(ownerParty, videoAd ? ownerParty : null, false);
            omidAdSession = b.a(adSessionConfiguration, mAdSessionContext);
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
