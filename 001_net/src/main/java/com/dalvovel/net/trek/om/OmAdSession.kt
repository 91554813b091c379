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
import com.iab.omid.library.aotternet.adsession.ImpressionType
import com.iab.omid.library.aotternet.adsession.Owner
import com.iab.omid.library.aotternet.adsession.VerificationScriptResource
import java.net.URL

class OmAdSession {

    private var adSession: AdSession? = null
    private var adEvents: AdEvents? = null

    private var customReferenceData: String = ""
    private var contentUrl: String = ""
    private var TAG = OmAdSession::class.java.simpleName

    fun setContentUrl(contentUrl: String) {
        this.contentUrl = contentUrl
    }

    fun setCustomReferenceData(customReferenceData: String) {
        this.customReferenceData = customReferenceData
    }

    fun initNativeAdSession(omRes: List<OmVerificationScriptResource>?) {
        try {
            adSession?.let { omAdSession ->
                stopAdSession()
            }

            if (omRes.isNullOrEmpty()) return

            val verificationScriptResourceList = ArrayList<VerificationScriptResource>()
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
            val adSessionContext = AdSessionContext
                .createNativeAdSessionContext(
                    OmViewability.trekPartner,
                    OmViewability.omServiceContent,
                    verificationScriptResourceList,
                    contentUrl,
                    customReferenceData
                )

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

    fun registerAdViewAndStart(adView: View) {
        try {
            adSession?.let {
                it.registerAdView(adView)
                it.start()
                adEvents = AdEvents.createAdEvents(it).apply { loaded() }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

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
            val adSessionContext = AdSessionContext
                .createHtmlAdSessionContext(
                    OmViewability.trekPartner,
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

    fun fireImpression() {
        adSession?.let {
            try {
                adEvents?.impressionOccurred()
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
        }
    }

    fun stopAdSession() {
        adSession?.finish()
        adSession = null
    }

    companion object {
        private const val IAB_TECH_LAB_COM_OMID = "iabtechlab.com-omid"
        private const val IAB_TECH_LAB_DALVOVEL_NET = "iabtechlab-Aotternet"
    }
}
