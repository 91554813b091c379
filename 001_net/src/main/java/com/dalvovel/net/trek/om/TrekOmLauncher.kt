/*
 * Activates the OMID SDK, registers a partner made from a fixed name and the SDK build version,
 * and downloads a script into a string. activateOm runs these steps only while OMID is not yet
 * active. The download runs on a background IO coroutine, so callers cannot rely on
 * omServiceContent being filled when activateOm returns.
 */
package com.dalvovel.net.trek.om

import android.content.Context
import android.util.Log
import com.dalvovel.net.BuildConfig
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.iab.omid.library.aotternet.Omid
import com.iab.omid.library.aotternet.adsession.Partner
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TrekOmLauncher {
    private val TAG = TrekOmLauncher::class.java.simpleName
    private const val OMID_PARTNER_NAME = "ExamplePartner"
    private const val OMID_JS= "https://static.cdn.example/trek/om/omsdk-v1.js"



    /**
     * Keeps its initial value until the background load finishes, and keeps it if reading fails.
     */
    var omServiceContent: String = ""
        private set
    /**
     * Stays null until activateOm has reached createPartner.
     */
    var trekPartner: Partner? = null
        private set

    fun activateOm(context: Context) {

        try {
            // Once OMID is active, repeat calls skip partner creation and the download.
            if (!Omid.isActive()) {
                Omid.activate(context)
                createPartner()
                loadOmJS(URL(TrekSdkSettingsUtils.getServiceUrl(OMID_JS)))
                Log.i(TAG, "Activate OM finished.")

            }
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is caught; any other exception reaches the caller.
            Log.e(TAG, e.toString())
        }

    }

    private fun createPartner() {
        trekPartner = Partner.createPartner(
            OMID_PARTNER_NAME, BuildConfig.SDK_VERSION
        )
        Log.i(TAG,"OM partner created.")
    }

    private fun loadOmJS(url: URL) {
        // The scope is not kept, so this job cannot be cancelled from here, and activateOm returns
        // before the text arrives.
        CoroutineScope(Dispatchers.IO).launch {
            try{
                // `use` closes the stream and the reader even when readText throws.
                omServiceContent = withContext(Dispatchers.IO) {
                    url.openStream()
                }.use { stream ->
                    BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { bufferedReader ->
                        bufferedReader.readText()
                    }
                }
                Log.i(TAG,"OM service content loaded : \n ${omServiceContent}")
            } catch (e: IOException) {
                Log.e(TAG, e.toString())
            }

        }
    }




}
