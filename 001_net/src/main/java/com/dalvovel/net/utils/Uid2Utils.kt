/*
 * Obtains a UID2 identity for the current user and hands it to UID2Manager. init builds the
 * Retrofit service and controller for the given host. When the manager has no advertising token
 * yet, init also starts a request from the user's email or phone. The shared listener stores the
 * result and clears isLoading, so a later handleUid2Identity call can run again. init must run
 * before handleUid2Identity, since the controller and path are lateinit and reading them first
 * throws.
 */
package com.dalvovel.net.utils

import android.util.Log

import com.dalvovel.net.dto.trek.response.Uid2Identity
import com.dalvovel.net.model.repository.uid2.Uid2Repository
import com.dalvovel.net.network.Resource
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.uid2.Uid2Service
import com.dalvovel.net.trek.ads.controller.trek.Uid2Controller
import com.dalvovel.net.trek.sealed.HashType
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.uid2.UID2Manager
import com.uid2.data.UID2Identity

import okhttp3.MediaType.Companion.toMediaType

import retrofit2.Retrofit

internal object Uid2Utils {
    private val TAG: String = Uid2Utils::class.java.simpleName
    private const val SOURCE = "uidapi.com"
    /**
     * Guards against overlapping requests. It is set before a request starts and cleared by the
     * listener on success or error, or when no value is sent.
     */
    private var isLoading: Boolean = false
    private const val DEV_UID2_PATH: String = "generate-integ"
    private const val UID2_PATH: String = "generate"

    private lateinit var apiUrl: String
    private lateinit var path: String
    private lateinit var uid2Controller: Uid2Controller

    fun getSource() = SOURCE

    fun init(uid2ApiUrl: String) {
        handleUid2ControllerUrl(uid2ApiUrl)
        val token = UID2Manager.getInstance().advertisingToken
        if(token.isNullOrEmpty()) handleUid2Identity()
    }

    fun handleUid2Identity() {
        // With neither an email nor a phone there is nothing to hash, so no request is made and
        // isLoading is left as it was.
        if (UserInfoUtils.getUserInfo().email.isEmpty() && UserInfoUtils.getUserInfo().phone.isEmpty()) {
            Log.d(TAG, "hash value is empty")
            return
        }
        if(isLoading) return

        isLoading = true
        uid2Controller.apply {
            setOnUid2Listener(this@Uid2Utils.onUid2Listener)
            UserInfoUtils.getUserInfo().let {
                // Email takes priority over phone. A value that fails its validity check is still
                // sent, but with the unknown hash type.
                if (it.email.isNotEmpty()) {
                    val type = if (it.isValidEmail) HashType.HASH_EMAIL.type else HashType.UNKNOWN.type
                    getUid2Identity(path, it.email, type)
                } else if (it.phone.isNotEmpty()) {
                    val type = if (it.isValidPhone) HashType.HASH_PHONE.type else HashType.UNKNOWN.type
                    getUid2Identity(path, it.phone, type)
                } else
                    isLoading = false
            }
        }
    }

    private fun handleUid2ControllerUrl(uid2ApiUrl: String) {
        // A blank URL falls back to the default host, and that host also selects the production
        // path below.
        apiUrl = uid2ApiUrl.ifBlank { "https://api.adsdk.example" }
        // The default API host uses the production endpoint, any other host the integration one
        path = if(apiUrl == "https://api.adsdk.example") UID2_PATH else DEV_UID2_PATH
        val contentType = "application/json".toMediaType()
        val retrofit = Retrofit.Builder()
            .baseUrl(apiUrl)
            .client(RetrofitBuilder.createOkHttpClient())
            .addConverterFactory(TrekSdkSettingsUtils.json.asConverterFactory(contentType))
            .build()
        val uid2Service = retrofit.create(Uid2Service::class.java)
        uid2Controller = Uid2Controller(Uid2Repository(uid2Service))
    }


    /**
     * The controller gets this listener before each request. Resources other than success or error
     * leave isLoading set, so further calls are skipped until one of those arrives.
     */
    private val onUid2Listener = object : Uid2Controller.OnUid2Listener {
        override fun onGetUid2IdentityCompleted(resource: Resource<Uid2Identity>) {
            if (resource is Resource.Success) {
                // Missing response fields become empty strings or zero rather than skipping
                // setIdentity.
                UID2Manager.getInstance().setIdentity(
                    UID2Identity(
                        resource.data?.advertisingToken ?: "",
                        resource.data?.refreshToken ?: "",
                        resource.data?.identityExpires ?: 0L,
                        resource.data?.refreshFrom ?: 0L,
                        resource.data?.refreshExpires ?: 0L,
                        resource.data?.refreshResponseKey ?: ""
                    )
                )
                isLoading = false
            } else if (resource is Resource.Error) {
                // A null error message clears the flag and returns without logging.
                val error = resource.errorMessage ?: run {
                    isLoading = false
                    return
                }
                Log.e(TAG, "Error loading Identity: $error")
                isLoading = false
            }
        }
    }
}
