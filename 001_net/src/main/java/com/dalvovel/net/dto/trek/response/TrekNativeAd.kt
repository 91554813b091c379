/*
 * Holds one deserialized native ad and its click, expiry and video checks. Fields marked transient
 * are excluded from serialization, so images and listeners keep their defaults until assigned. The
 * click handler reads the mutable controller and listener when the click happens, not when it is
 * attached, so they can be set afterwards. A click fires the first-party click event, then each
 * third-party click URL, then the listener, then opens originalUrl in a browser.
 */
package com.dalvovel.net.dto.trek.response

import android.util.Log
import android.view.View
import com.dalvovel.net.dto.OmVerificationScriptResource
import com.dalvovel.net.dto.mftc.response.TrekNativeAdImage
import com.dalvovel.net.trek.ads.TrekAdListener
import com.dalvovel.net.trek.ads.controller.trek.TrekAdController
import com.dalvovel.net.trek.om.TrekOmFactory
import com.dalvovel.net.trek.sealed.SrcShowField
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.trek.impression.ImpressionListener
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class TrekNativeAd(
    val adType: String,
    val advertiserName: String,
    val callToAction: String? = null,
    val category: String,
    val sponsor: String,
    @SerialName("imgs") val images: List<ImgSrc>,
    @SerialName("text") val body: String,
    @SerialName("title") val headline: String,
    @Transient var imgMain: TrekNativeAdImage = TrekNativeAdImage(),
    @Transient var imgIcon: TrekNativeAdImage = TrekNativeAdImage(),
    @Transient var imgIconHd: TrekNativeAdImage = TrekNativeAdImage(),
    val unitInstanceId: String,
    var mediaContentAspectRatio: Float? = null,
    @SerialName("url_clc") internal val clickUrl: String,
    @SerialName("url_imp") internal val impressionUrl: String,
    @SerialName("url_original") internal val originalUrl: String,
    @SerialName("third_party_clc") internal val thirdPartyClickUrls: List<String>,
    @SerialName("third_party_imp") internal val thirdPartyImpUrls: List<String>,
    @SerialName("suprAdSrc") internal val mediaSrc: MediaSrc,
    @SerialName("impSetting") internal val impressionSetting: ImpressionSetting,
    internal val uuid: String,
    internal val validUntil: Long? = null,
    internal val omRes: List<OmVerificationScriptResource>? = emptyList(),
    internal val setId: String,
    internal var contentUrl: String = "",
    internal var contentTitle: String = "",
    @Transient internal var trekAdListener: TrekAdListener? = null,
    @Transient internal var impressionListener: ImpressionListener? = null,

    @Contextual internal var trekAdController: TrekAdController? = null,
    @Contextual internal var trekOmFactory: TrekOmFactory? = null,
) {
    companion object
    // validUntil is compared with System.currentTimeMillis(), so a value equal to the current time
    // already counts as expired; a null validUntil means the ad never expires.
    fun isExpired(): Boolean {
        return validUntil?.let { it <= System.currentTimeMillis() }?:false
    }

    fun isVideoAd() : Boolean {
        // Counts as video if the show field matches either VAST type, or if vastTag or vastXml is
        // non-empty; a null string counts as length 0.
        return mediaSrc.srcShowField == SrcShowField.VAST_URL.type ||
                mediaSrc.srcShowField == SrcShowField.VAST_XML.type ||
                (mediaSrc.vastTag?.length?:0) > 0 ||
                (mediaSrc.vastXml?.length?:0) > 0
    }
    fun setNativeAdClickAction(view: View?) {
        view?.run {
            // Replaces any click listener already on the view; a null view is skipped and nothing
            // is attached.
            this.setOnClickListener { viewClick ->
                try {
                    // With no controller, the click returns early: nothing is tracked, onAdClicked
                    // is not called and no browser opens.
                    val controller = trekAdController?:return@setOnClickListener
                    controller.getClickEvent(clickUrl)
                    // Runs once per third-party URL, in list order, after the main click event; an
                    // empty list adds no calls.
                    thirdPartyClickUrls.forEach {
                        controller.getThirdPartyClickEvent(it)
                    }
                    trekAdListener?.onAdClicked()
                    TrekSdkSettingsUtils.openBrowser(viewClick.context, originalUrl)
                } catch (e: Exception) {
                    Log.e("nativeAdClickAction", e.toString())
                }
            }
        }
    }
}
