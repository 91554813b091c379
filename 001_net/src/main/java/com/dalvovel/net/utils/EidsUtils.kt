/*
 * Keeps a list of user EIDs in step with a remote service and with local preferences. A generation
 * request names the EID types already held and still valid. Its response is appended to those
 * stored entries and saved. Then every stored entry whose refreshFrom time has passed sends its
 * own refresh request, and each refresh response replaces the entry of its eidType before the
 * whole list is saved again. generateEidList is refilled while the request is built and before the
 * call, and localUserEidList changes only when storage is read back.
 */
package com.dalvovel.net.utils

import android.content.Context
import com.dalvovel.net.BuildConfig
import com.dalvovel.net.controller.eids.EidsController
import com.dalvovel.net.dto.eids.request.EidsGenerationRequestBody
import com.dalvovel.net.dto.eids.request.EidsRefreshRequestBody
import com.dalvovel.net.dto.eids.response.EidsRefreshResponse
import com.dalvovel.net.dto.eids.response.UserEids
import com.dalvovel.net.model.repository.eids.EidsRepository
import com.dalvovel.net.network.Resource
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.eids.EidsService
import com.dalvovel.net.trek.TrekAds
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit

object EidsUtils {

    private val TAG = EidsUtils::class.java.simpleName
    private const val AD_TYPE = "gaid"

    /**
     * Created on the first request by initEidsController and reused after that.
     */
    private var eidsController: EidsController? = null

    /**
     * In-memory copy returned by getEidList; only updateLocalData refills it, after each save.
     */
    private var localUserEidList = arrayListOf<UserEids>()
    /**
     * Unexpired stored entries gathered while a generation request is built; onGenerate appends
     * the response to it and saves it.
     */
    private val generateEidList = arrayListOf<UserEids>()
    /**
     * Working copy of the stored entries during refresh; each refresh response edits it in place
     * and the whole list is saved.
     */
    private val refreshEidList = arrayListOf<UserEids>()

    fun init(context: Context) {
        val eidsGenerationRequestBody = getEidsGenerationRequestBody(context)
        generateEids(eidsGenerationRequestBody)
    }

    /**
     * Returns the live list, not a copy, so callers see it emptied and refilled by later updates.
     */
    fun getEidList(): List<UserEids> {
        return localUserEidList
    }

    /**
     * Drops stored entries whose removeBy contains any given key, saves the rest and requests
     * generation again; without an application context nothing happens. For keys ["email"], an
     * entry whose removeBy contains "email" is removed and the others stay.
     */
    fun removeEidBySetUserInfo(removeKeyList: List<String>) {
        TrekAds.applicationContext?.let { context ->
            val removeByUserInfoEidList = arrayListOf<UserEids>()
            removeByUserInfoEidList.addAll(getLocalUserEids(context).orEmpty())

            removeKeyList.forEach { removeBy ->
                removeByUserInfoEidList.removeAll { removeByUserInfoEid ->
                    removeByUserInfoEid.removeBy?.contains(removeBy) ?: false
                }
            }
            updateLocalData(context, removeByUserInfoEidList)
            getEidsGenerationRequestBody(context).also { eidsGenerationRequestBody ->
                generateEids(eidsGenerationRequestBody)
            }
        }
    }

    /**
     * Empties only the in-memory list; stored entries stay and come back at the next
     * updateLocalData.
     */
    fun clearUserInfo() {
        localUserEidList.clear()
    }

    private fun initEidsController() {
        if (eidsController == null) {
            val contentType = "application/json".toMediaType()
            // Responses are decoded with TrekSdkSettingsUtils.json, the same instance
            // getLocalUserEids uses to read stored entries.
            val retrofit = Retrofit.Builder()
                .baseUrl(TrekSdkSettingsUtils.getServiceUrl(BuildConfig.EIDS_URL))
                .client(RetrofitBuilder.createOkHttpClient())
                .addConverterFactory(
                    TrekSdkSettingsUtils.json.asConverterFactory(
                        contentType
                    )
                )
                .build()
            eidsController = EidsController(EidsRepository(retrofit.create(EidsService::class.java)))
        }
    }

    private fun generateEids(request: EidsGenerationRequestBody) {
        initEidsController()
        eidsController?.generateEids(request, onGenerateListener)
    }

    private fun refreshEids(request: EidsRefreshRequestBody) {
        initEidsController()
        eidsController?.refreshEids(request, onRefreshListener)
    }

    private fun saveUserEids(context: Context, eidsList: List<UserEids>?) {
        // A null list is stored as an empty string.
        val eidsString: String = if (eidsList != null) {
            Json.encodeToString(eidsList)
        } else {
            ""
        }
        // runBlocking makes the calling thread wait until setUserEids returns, so the read in
        // updateLocalData comes after the write.
        runBlocking {
            PreferencesDataStoreUtils.setUserEids(context, eidsString)
        }
    }

    /**
     * 取得上次存的ids
     */
    private fun getLocalUserEids(context: Context): List<UserEids>? {
        val eidsString = PreferencesDataStoreUtils.getHashEids(context)
        // Any decoding failure gives null, which callers treat as an empty list.
        return try {
            eidsString?.let { TrekSdkSettingsUtils.json.decodeFromString<List<UserEids>>(it) }
        } catch (e: Exception) {
            null
        }
    }

    private fun getExistEidTypeList(context: Context): List<String> {

        // Clearing here makes each generation start from the unexpired stored entries only;
        // onGenerate appends to this list.
        generateEidList.clear()

        val timeNow = System.currentTimeMillis()
        val existEidTypes = mutableSetOf<String>()
        val eids = getLocalUserEids(context) ?: listOf()

        // 檢查是否過期，過期不帶
        val identityUnexpiredEids = eids.filter {
            (it.identityExpires ?: 0) > timeNow
        }
        // Both expiry times must be later than now, and a missing time counts as 0, so it is
        // expired. With now 1500, identityExpires 2000 and refreshExpires 1200, the entry is
        // dropped.
        val unexpiredEids = identityUnexpiredEids.filter {
            (it.refreshExpires ?: 0) > timeNow
        }
        generateEidList.addAll(unexpiredEids)

        // The set removes duplicate types; entries without an eidType add nothing.
        generateEidList.forEach {
            it.eidType?.let {
                existEidTypes.add(it)
            }
        }
        return existEidTypes.toMutableList()
    }

    /**
     * generate up-Eids
     */
    private fun getEidsGenerationRequestBody(context: Context): EidsGenerationRequestBody {
        // Email and phone are sent as null when empty; building eidTypes also refills
        // generateEidList as a side effect.
        return EidsGenerationRequestBody(
            eidTypes = getExistEidTypeList(context),
            bundle = AppInfoUtils.appId,
            ver = AppInfoUtils.appVersion,
            ua = TrekSdkSettingsUtils.defaultUserAgent,
            idvalue = DeviceUtils.getAdId(context),
            idtype = AD_TYPE,
            hashedEmail = UserInfoUtils.getUserInfo().email.takeIf { it.isNotEmpty() },
            hashedPhone = UserInfoUtils.getUserInfo().phone.takeIf { it.isNotEmpty() },
        )
    }


    private fun checkDataForRefresh(context: Context) {
        val timeNow = System.currentTimeMillis()
        refreshEidList.clear()
        refreshEidList.addAll(getLocalUserEids(context) ?: listOf())
        // A missing refreshFrom counts as 0, so that entry is refreshed every time. Each due entry
        // sends its own request, and each response reaches onRefresh separately.
        refreshEidList.forEach {
            val refreshFrom = it.refreshFrom ?: 0
            if (timeNow > refreshFrom) {
                val refreshRequestBody = getEidsRefreshRequestBody(context, it)
                refreshEids(refreshRequestBody)
            }
        }
    }

    private fun getEidsRefreshRequestBody(
        context: Context,
        userEids: UserEids
    ): EidsRefreshRequestBody {
        // Combines app and device data with the stored entry's hashed values, eidType, refresh
        // token and key, plus the current user's email and phone (null when empty). The arguments
        // are positional, so their order must match the constructor.
        return userEids.run {
            EidsRefreshRequestBody(
                AppInfoUtils.appId,
                AppInfoUtils.appVersion,
                TrekSdkSettingsUtils.defaultUserAgent,
                DeviceUtils.getAdId(context),
                AD_TYPE,
                hashedEmail,
                hashedPhone,
                UserInfoUtils.getUserInfo().email.takeIf { it.isNotEmpty() },
                UserInfoUtils.getUserInfo().phone.takeIf { it.isNotEmpty() },
                eidType,
                refreshToken,
                refreshKey,
            )
        }
    }

    private fun getRefreshedEidList(eidsRefreshResponse: EidsRefreshResponse): List<UserEids> {
        // The old ext is taken from the first entry of this type before removal, because the
        // refreshed entry does not get it from the response.
        val oldEid = refreshEidList.find {
            it.eidType == eidsRefreshResponse.eidType
        }
        // Every entry of this type is removed, so one entry per refreshed type remains, and the
        // new entry goes at the end.
        refreshEidList.removeAll {
            it.eidType == eidsRefreshResponse.eidType
        }
        val refreshedEid = UserEids(
            eidType = eidsRefreshResponse.eidType,
            source = eidsRefreshResponse.source,
            hashedEmail = eidsRefreshResponse.hashedEmail,
            hashedPhone = eidsRefreshResponse.hashedPhone,
            advertisingToken = eidsRefreshResponse.advertisingToken,
            refreshToken = eidsRefreshResponse.refreshToken,
            identityExpires = eidsRefreshResponse.identityExpires,
            refreshFrom = eidsRefreshResponse.refreshFrom,
            refreshExpires = eidsRefreshResponse.refreshExpires,
            refreshKey = eidsRefreshResponse.refreshKey,
            removeBy = eidsRefreshResponse.removeBy,
            ext = oldEid?.ext
        )
        refreshEidList.add(refreshedEid)
        // Returns the shared list itself, which updateLocalData then saves whole.
        return refreshEidList
    }

    /**
     * Saves the list, then rebuilds localUserEidList by reading storage back rather than copying
     * eidList.
     */
    private fun updateLocalData(context: Context, eidList: List<UserEids>) {
        saveUserEids(context, eidList)
        localUserEidList.clear()
        localUserEidList.addAll(getLocalUserEids(context).orEmpty())
    }

    private var onGenerateListener = object : EidsController.OnGenerateListener {
        override fun onGenerate(resource: Resource<ArrayList<UserEids>>) {
            // Response data is appended after the unexpired stored entries. Even without data, the
            // kept entries are saved and the refresh check runs.
            resource.data?.let {
                generateEidList.addAll(it)
            }
            TrekAds.applicationContext?.let {
                updateLocalData(it, generateEidList)
                checkDataForRefresh(it)
            }
        }
    }

    private var onRefreshListener = object : EidsController.OnRefreshListener {
        override fun onRefresh(resource: Resource<EidsRefreshResponse>) {
            // Without response data, nothing is saved.
            val refreshedEidList = resource.data?.let { getRefreshedEidList(it) }
            TrekAds.applicationContext?.let {
                refreshedEidList?.let { refreshedEidList ->
                    updateLocalData(it, refreshedEidList)
                }
            }
        }
    }
}
