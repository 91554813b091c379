/*
 * Creates an OMID session for a native view as soon as it is constructed, from the partner and
 * service script held by TKOmidViewabilty plus the given verification resources. setView then
 * pairs the session with a view, and applyNativeAdSession on the result registers that view and
 * starts measurement.
 */
package com.dalvovel.net.trek.om;

import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.dalvovel.net.trek.util.TrekLog;
import com.iab.omid.library.aotternet.adsession.AdSession;
import com.iab.omid.library.aotternet.adsession.AdSessionConfiguration;
import com.iab.omid.library.aotternet.adsession.AdSessionContext;
import com.iab.omid.library.aotternet.adsession.Owner;
import com.iab.omid.library.aotternet.adsession.VerificationScriptResource;

import java.util.ArrayList;
import java.util.List;

public class NativeAdSession {
    AdSession omidAdSession;
    /**
     * The initial empty list is always replaced by the constructor argument.
     */
    List<VerificationScriptResource> verificationResources= new ArrayList<>();

    /**
     * If session creation throws, the error is logged and omidAdSession keeps the passed-in value,
     * which may be null.
     */
    public NativeAdSession(AdSession omidAdSession, List<VerificationScriptResource> verificationResources) {
        Log.w("NativeAdSession","init");
        this.omidAdSession = omidAdSession;
        this.verificationResources = verificationResources;
        initNativeSession();
    }

    private void initNativeSession() {
        try{
            AdSessionContext mAdSessionContext = AdSessionContext.createNativeAdSessionContext(
                    TKOmidViewabilty.getInstance().getTrekPartner(),
                    TKOmidViewabilty.getInstance().getOmidJsServiceContent(),
                    verificationResources,
                    null
            );
            // The native side owns impressions, and no video events owner is configured.
            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, null, false);
            omidAdSession = AdSession.createAdSession(adSessionConfiguration, mAdSessionContext);
            Log.w("NativeAdSession","init Native");
        } catch(IllegalArgumentException e){
            Log.w("NativeAdSession",String.valueOf(e));
            e.printStackTrace();
        }catch (NullPointerException e){
            Log.w("NativeAdSession",String.valueOf(e));
            TrekLog.e("OMID Ad Session - Exception", e);
        }
    }

    public ApplyNativeAdSession setView(@Nullable View value){
        Log.w("NativeAdSession","setView");
        return new ApplyNativeAdSession(this,value);
    }

    /**
     * Holds a session and a view until applyNativeAdSession is called, so the view can be chosen
     * before measurement starts.
     */
    public static class ApplyNativeAdSession {
        final NativeAdSession session;
        private View view;

        public ApplyNativeAdSession(NativeAdSession session, View view) {
            this.session = session;
            this.view = view;
        }

        public void applyNativeAdSession() {
            try {
                // The view is registered before start; a null session surfaces as a
                // NullPointerException that is logged rather than thrown.
                session.omidAdSession.registerAdView(view);
                session.omidAdSession.start();
                Log.w("NativeAdSession","applyNativeAdSession");
            } catch(IllegalArgumentException e){
                e.printStackTrace();
                Log.w("NativeAdSession",String.valueOf(e));
            }catch (NullPointerException e){
                Log.w("NativeAdSession",String.valueOf(e));
                TrekLog.e("OMID Ad Session - Exception", e);
            }
        }
    }
}
