package com.dalvovel.net.trek.om;

import android.util.Log;

import com.a.a.a.a.b.b;
import com.a.a.a.a.b.h;

import java.util.ArrayList;
import java.util.List;

public class TKOmidAdSession2 {

  private b omidAdSession;
  private List<h> verificationScriptResources;

  public TKOmidAdSession2(){
     this.verificationScriptResources=new ArrayList<>();
  }

  public NativeAdSession withNativeAdSession(){
    Log.w("TKOmidAdSession","withNativeAdSession");
    NativeAdSession nativeAdSession = new NativeAdSession(omidAdSession, this.verificationScriptResources);
    omidAdSession = nativeAdSession.omidAdSession;
    return nativeAdSession;
  }

  public HtmlAdSession withHtmlAdSession(){
    Log.w("TKOmidAdSession","withHtmlAdSession");
    return new HtmlAdSession(this, omidAdSession,this.verificationScriptResources);
  }

  void setOmidAdSession(b omidAdSession){
    this.omidAdSession = omidAdSession;
  }

  public void addToVerificationScriptResources(h res){
    Log.w("TKOmidAdSession","addToVerificationScriptResources");
    this.verificationScriptResources.add(res);
  }

  public boolean isVerificationResourcesPresent(){
    //Verification script resources presence and existence check
    if(verificationScriptResources!=null && !verificationScriptResources.isEmpty()){
      Log.w("TKOmidAdSession","isVerificationResourcesPresent: true");
      return true;
    }else{
      Log.w("TKOmidAdSession","isVerificationResourcesPresent: false");
      return false;
    }
  }

  public void fireImpression() {
    if(omidAdSession!=null){
        try {
          com.a.a.a.a.b.a adEvents = com.a.a.a.a.b.a.a(omidAdSession);
          adEvents.a();
          Log.w("recordImpression","fireImpression: ");
        } catch (IllegalArgumentException | IllegalStateException e) {
          e.printStackTrace();
          Log.w("recordImpression","fireImpression: "+" error");
        }
      }else{
        Log.w("recordImpression","fireImpression: "+" omidAdSession null");
        }
      }

  public void stopAdSession(){
    if(omidAdSession!=null){
    Log.w("TKOmidAdSession","stopAdSession");
    omidAdSession.b();
    omidAdSession = null;
    }
  }
}
