package com.dalvovel.net.trek.om;

import android.util.Log;
import android.view.View;

import com.dalvovel.net.trek.util.TrekLog;

public class NativeAdSession$ApplyNativeAdSession {
    final NativeAdSession session;
    private View view;

    public NativeAdSession$ApplyNativeAdSession(NativeAdSession session, View view) {
        this.session = session;
        this.view = view;
    }

    public void applyNativeAdSession() {
        try {
            session.omidAdSession.a(view);
            session.omidAdSession.a();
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
