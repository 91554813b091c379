package com.dalvovel.net.trek.om;

import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.a.a.a.a.b.b;
import com.a.a.a.a.b.c;
import com.a.a.a.a.b.d;
import com.a.a.a.a.b.f;
import com.a.a.a.a.b.h;
import com.dalvovel.net.trek.util.TrekLog;

import java.util.ArrayList;
import java.util.List;

public class NativeAdSession {
    b omidAdSession;
    List<h> verificationResources= new ArrayList<>();

    public NativeAdSession(b omidAdSession, List<h> verificationResources) {
        Log.w("NativeAdSession","init");
        this.omidAdSession = omidAdSession;
        this.verificationResources = verificationResources;
        initNativeSession();
    }

    private void initNativeSession() {
        try{
            d mAdSessionContext = d.a(
                    TKOmidViewabilty.getInstance().getTrekPartner(),
                    TKOmidViewabilty.getInstance().getOmidJsServiceContent(),
                    verificationResources,
                    null
            );
            c adSessionConfiguration = c.a(f.NATIVE, null, false);
            omidAdSession = b.a(adSessionConfiguration, mAdSessionContext);
            Log.w("NativeAdSession","init Native");
        } catch(IllegalArgumentException e){
            Log.w("NativeAdSession",String.valueOf(e));
            e.printStackTrace();
        }catch (NullPointerException e){
            Log.w("NativeAdSession",String.valueOf(e));
            TrekLog.e("OMID Ad Session - Exception", e);
        }
    }

    public NativeAdSession$ApplyNativeAdSession setView(@Nullable View value){
        Log.w("NativeAdSession","setView");
        return new NativeAdSession$ApplyNativeAdSession(this,value);
    }
}
