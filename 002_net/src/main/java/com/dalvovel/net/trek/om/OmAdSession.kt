/*
 * Wraps one Open Measurement native display ad session per instance. Callers set contentUrl and
 * customReferenceData before initNativeAdSession, because it reads them when building the session
 * context. initNativeAdSession turns the verification DTOs into SDK resources, builds the context
 * with the partner and service script held by TrekOmLauncher, then creates, registers and starts
 * the session and reports it loaded. After that, fireImpression reports the impression and
 * stopAdSession finishes the session.
 */
package com.dalvovel.net.trek.om

import android.util.Log
import android.view.View
import com.dalvovel.net.dto.OmVerificationScriptResource
import com.iab.omid.library.aotternet.adsession.AdEvents
import com.iab.omid.library.aotternet.adsession.AdSession
import com.iab.omid.library.aotternet.adsession.AdSessionConfiguration
import com.iab.omid.library.aotternet.adsession.AdSessionContext
import com.iab.omid.library.aotternet.adsession.CreativeType
import com.iab.omid.library.aotternet.adsession.ImpressionType
import com.iab.omid.library.aotternet.adsession.Owner
import com.iab.omid.library.aotternet.adsession.VerificationScriptResource
import java.net.URL

internal class OmAdSession {

    private val TAG = OmAdSession::class.java.simpleName

    /**
     * Non-null only between a successful initNativeAdSession and the next stopAdSession;
     * fireImpression checks it before reporting.
     */
    private var adSession: AdSession? = null
    private var adEvents: AdEvents? = null
    private var contentUrl: String = ""
    private var customReferenceData: String = ""

    companion object {
        private const val IAB_TECH_LAB_COM_OMID = "iabtechlab.com-omid"
        private const val IAB_TECH_LAB_DALVOVEL_NET = "iabtechlab-Aotternet"
    }

    fun setContentUrl(contentUrl: String) {
        this.contentUrl = contentUrl
    }

    fun setCustomReferenceData(customReferenceData: String) {
        this.customReferenceData = customReferenceData
    }

    /**
     * Does nothing when omRes is null or empty. Exceptions are logged, not thrown. A malformed
     * javascriptResourceUrl makes URL throw while the resources are being built, which leaves any
     * existing session running.
     */
    fun initNativeAdSession(registeredView: View, omRes: List<OmVerificationScriptResource>?) {
        try {
            if (omRes.isNullOrEmpty()) return
            val verificationScriptResourceList = ArrayList<VerificationScriptResource>()

            for (omVerificationScriptResource in omRes) {
                val verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    omVerificationScriptResource.vendorKey,
                    URL(omVerificationScriptResource.javascriptResourceUrl),
                    omVerificationScriptResource.verificationParameters
                )
                verificationScriptResourceList.add(verificationScriptResource)
            }

            // contentUrl and customReferenceData are read here, so later setter calls only affect
            // the next session.
            val adSessionContext = AdSessionContext.createNativeAdSessionContext(
                TrekOmLauncher.trekPartner,
                TrekOmLauncher.omServiceContent,
                verificationScriptResourceList,
                contentUrl,
                customReferenceData
            )

            // Native display creative, impression counted when viewable, impressions owned by the
            // native layer and no media-event owner.
            val adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.NATIVE_DISPLAY,
                ImpressionType.VIEWABLE,
                Owner.NATIVE,
                Owner.NONE,
                false
            )

            // An existing session is finished before it is replaced, so each instance keeps at
            // most one live session.
            if (adSession != null) {
                stopAdSession()
            }

            // The session measures registeredView's root view, not registeredView itself. loaded()
            // is reported right after start.
            adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext)

            //OMID
            adSession?.let {
                // Register the root view as the ad view.
                it.registerAdView(registeredView.rootView)
                // Start the adSession
                it.start()
                adEvents = AdEvents.createAdEvents(it)
                // Notify the adEvents object that the ad has loaded
                adEvents?.loaded()
                return
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Reports only while a session exists. SDK exceptions are logged.
     */
    fun fireImpression() {
        adSession?.let {
            try {
                adEvents?.impressionOccurred()
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }

    }

    /**
     * With no session, this only sets the field to null. adEvents is kept, but fireImpression
     * ignores it once adSession is null.
     */
    fun stopAdSession() {
        adSession?.finish()
        adSession = null
    }
}
