package com.dalvovel.net.trek.om

import android.content.Context
import android.util.Log
import com.dalvovel.net.api_model.mftc.TrekAdApiModel
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.iab.omid.library.aotternet.Omid
import com.iab.omid.library.aotternet.adsession.Partner
import java.io.IOException

/**
 * A process-wide object that activates the Open Measurement SDK once and prepares the partner and
 * the service script that sessions need. activateOm builds a new TrekAdApiModel on every call.
 * Activation, partner creation and script loading run only while Omid is not yet active.
 * omServiceContent stays empty until the listener receives the script.
 */
internal object OmViewability {

    private val TAG = OmViewability::class.java.simpleName

    var trekPartner: Partner? = null
        private set
    var omServiceContent = ""
        private set

    private var trekAdApiModel: TrekAdApiModel? = null

    private const val OMID_PARTNER_NAME = "Aotternet"

    /**
     * Only IllegalArgumentException is caught and logged; any other exception reaches the caller.
     */
    fun activateOm(context: Context) {

        try {
            trekAdApiModel = TrekAdApiModel(context)
            if (!Omid.isActive()) {
                Omid.activate(context)
                createPartner()
                loadOmJS()
                Log.i(TAG, "Activate om finish.")
            }
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, e.toString())
        }
    }

    private fun createPartner() {
        // The partner is identified by a fixed name plus the SDK version.
        trekPartner = Partner.createPartner(OMID_PARTNER_NAME, TrekSdkSettingsUtils.SDK_VERSION)
        Log.i(TAG, "createPartner finish.")
    }

    private fun loadOmJS() {
        try {
            // The listener is set before getOmJS so the result is not missed. When trekAdApiModel
            // is null, nothing loads. Only IOException is caught here.
            trekAdApiModel?.run {
                setOnOmJsListener(object : TrekAdApiModel.OnOmJsListener {
                    override fun onOmJs(js: String) {
                        omServiceContent = js
                        Log.i(TAG, "Load om js finish.")
                    }
                })
                getOmJS()
            }
        } catch (e: IOException) {
            Log.e(TAG, e.toString())
        }
    }

}
