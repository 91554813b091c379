/*
 * Holds the current OMID session for one ad and the verification scripts to attach, and hands out
 * native or HTML session builders. A native builder creates its session at once and the result is
 * copied back here, while an HTML builder sets it later through setOmidAdSession. fireImpression
 * and stopAdSession then act on whichever session is current.
 */
package com.dalvovel.net.trek.om;

import android.util.Log;

import com.iab.omid.library.aotternet.adsession.AdEvents;
import com.iab.omid.library.aotternet.adsession.AdSession;
import com.iab.omid.library.aotternet.adsession.VerificationScriptResource;

import java.util.ArrayList;
import java.util.List;

public class TKOmidAdSession2 {

  private AdSession omidAdSession;
  private List<VerificationScriptResource> verificationScriptResources;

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

  void setOmidAdSession(AdSession omidAdSession){
    this.omidAdSession = omidAdSession;
  }

  /**
   * Add resources before withNativeAdSession, because the native context is built from this list
   * during that call.
   */
  public void addToVerificationScriptResources(VerificationScriptResource res){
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
          // A new AdEvents is created on every call; exceptions from creating it or signalling are
          // logged, not rethrown.
          AdEvents adEvents = AdEvents.createAdEvents(omidAdSession);
          adEvents.impressionOccurred();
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
    omidAdSession.finish();
    // Clearing the field makes later impressions log a null session and makes a second stop do
    // nothing.
    omidAdSession = null;
    }
  }
}
