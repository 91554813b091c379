/*
 * Wraps one OM SDK ad session at a time: it builds the session from a list of verification script
 * entries, then lets the caller attach the ad view and friendly obstructions, start the session,
 * signal loaded and fire the impression. Both init methods finish any session already held, so an
 * instance holds at most one live session, and the other methods act only while adSession is
 * non-null. The native path leaves registering, starting and loaded to separate calls, while the
 * HTML path does all three on the web view at once. Most steps catch exceptions and only log them.
 */
package com.dalvovel.net.trek.om

import android.util.Log
import android.view.View
import android.webkit.WebView
import com.dalvovel.net.dto.OmVerificationScriptResource
import com.iab.omid.library.aotternet.adsession.AdEvents
import com.iab.omid.library.aotternet.adsession.AdSession
import com.iab.omid.library.aotternet.adsession.AdSessionConfiguration
import com.iab.omid.library.aotternet.adsession.AdSessionContext
import com.iab.omid.library.aotternet.adsession.CreativeType
import com.iab.omid.library.aotternet.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.aotternet.adsession.ImpressionType
import com.iab.omid.library.aotternet.adsession.Owner
import com.iab.omid.library.aotternet.adsession.VerificationScriptResource
import java.net.URL

class TrekOmFactory {

    /**
     * Null before any init, after stopAdSession, and after an init that got no scripts or threw;
     * every other method goes through it with a null check.
     */
    private var adSession: AdSession? = null
    /**
     * Set by loadedAdEvents or initHtmlAdSession and not cleared by stopAdSession; fireImpression
     * uses it only while adSession is non-null.
     */
    private var adEvents: AdEvents? = null

    /**
     * Read only when a session context is built, so set this and contentUrl before an init call; a
     * later assignment doesn't reach the running session.
     */
    var customReferenceData: String = ""
    var contentUrl: String = ""
    private var TAG = TrekOmFactory::class.java.simpleName

    fun initNativeAdSession(omRes: List<OmVerificationScriptResource>?) {
        try {
            adSession?.let {
                // The previous session is finished and dropped before anything else, even when
                // omRes then turns out null or empty, which leaves the factory with no session.
                stopAdSession()
            }

            if (omRes.isNullOrEmpty()) return

            val verificationScriptResourceList = ArrayList<VerificationScriptResource>()
            // One resource per entry; a malformed javascriptResourceUrl makes URL() throw, which
            // lands in the catch and leaves no session at all, even for the valid entries.
            omRes.forEach { omVerificationScriptResource ->
                val verificationScriptResource =
                    VerificationScriptResource
                        .createVerificationScriptResourceWithParameters(
                            omVerificationScriptResource.vendorKey,
                            URL(omVerificationScriptResource.javascriptResourceUrl),
                            omVerificationScriptResource.verificationParameters
                        )
                verificationScriptResourceList.add(verificationScriptResource)
            }
            // Native context: partner and content from TrekOmLauncher, the scripts built above,
            // and the two caller-set fields.
            val adSessionContext = AdSessionContext
                .createNativeAdSessionContext(
                    TrekOmLauncher.trekPartner,
                    TrekOmLauncher.omServiceContent,
                    verificationScriptResourceList,
                    contentUrl,
                    customReferenceData
                )

            // Native display creative counted on viewability; impressions are owned by the native
            // layer, no owner for media events, and verification scripts are not isolated.
            val adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.NATIVE_DISPLAY,
                ImpressionType.VIEWABLE,
                Owner.NATIVE,
                Owner.NONE,
                false
            )
            adSession = AdSession
                .createAdSession(
                    adSessionConfiguration,
                    adSessionContext
                )

        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Sets the view the session measures; with no session from initNativeAdSession it does
     * nothing.
     */
    fun registerAdView(adView: View) {
        try {
            adSession?.let {
                it.registerAdView(adView)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Not wrapped in try, so an exception from start reaches the caller.
     */
    fun startAdSession() {
        adSession?.start()
    }

    /**
     * Creates the AdEvents for the current session and signals loaded straight away;
     * fireImpression goes through the adEvents made here.
     */
    fun loadedAdEvents() {
        try {
            adSession?.let {
                adEvents = AdEvents.createAdEvents(it).apply { loaded() }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Declares a view over the ad as not hiding it, with purpose OTHER and no reason text.
     */
    fun addFriendlyObstruction(view: View) {
        try {
            adSession?.addFriendlyObstruction(view, FriendlyObstructionPurpose.OTHER, null)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    fun removeAllFriendlyObstructions() {
        adSession?.removeAllFriendlyObstructions()
    }

    /**
     * For a web view ad, sets up, registers, starts and signals loaded in one call, so no separate
     * registerAdView, startAdSession or loadedAdEvents is needed; a null or empty omRes still
     * means no session.
     */
    fun initHtmlAdSession(webView: WebView, omRes: List<OmVerificationScriptResource>?) {
        try {
            adSession?.let {
                stopAdSession()
            }

            if (omRes.isNullOrEmpty()) return

            val verificationScriptResourceList = ArrayList<VerificationScriptResource>()
            omRes.forEach { omVerificationScriptResource ->
                verificationScriptResourceList.add(
                    VerificationScriptResource.createVerificationScriptResourceWithParameters(
                        omVerificationScriptResource.vendorKey,
                        URL(omVerificationScriptResource.javascriptResourceUrl),
                        omVerificationScriptResource.verificationParameters
                    )
                )
            }
            // The HTML context takes the web view itself rather than a script list.
            val adSessionContext = AdSessionContext
                .createHtmlAdSessionContext(
                    TrekOmLauncher.trekPartner,
                    webView,
                    contentUrl,
                    customReferenceData
                )

            val adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.HTML_DISPLAY,
                ImpressionType.VIEWABLE,
                Owner.NATIVE,
                Owner.NONE,
                false
            )
            // The assignment happens only after the also block finishes, so if registering,
            // starting or loaded throws, adSession stays null.
            adSession = AdSession
                .createAdSession(
                    adSessionConfiguration,
                    adSessionContext
                ).also {
                    it.registerAdView(webView)
                    it.start()
                    adEvents = AdEvents.createAdEvents(it).apply { loaded() }
                }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Guarded by adSession, so after stopAdSession nothing fires even though adEvents is kept.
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
     * Not wrapped in try; adEvents is left as it is.
     */
    fun stopAdSession() {
        adSession?.finish()
        adSession = null
    }

    companion object {
        private const val IAB_TECH_LAB_COM_OMID = "iabtechlab.com-omid"
        private const val IAB_TECH_LAB_DALVOVEL_NET = "iabtechlab-Aotternet"
    }
}
