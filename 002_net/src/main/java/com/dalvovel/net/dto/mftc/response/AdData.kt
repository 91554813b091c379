/*
 * Holds one ad from the response: display text, images, click and impression tracking URLs and
 * verification resources, plus two checks for expiry and video type. The three image fields are
 * marked @Transient, so Java serialization of this Serializable class skips them.
 */
package com.dalvovel.net.dto.mftc.response

import com.dalvovel.net.dto.OmVerificationScriptResource
import java.io.Serializable

data class AdData(
    val adType: String,
    val advertiserName: String,
    val callToAction: String? = null,
    val category: String,
    val imgs: List<Img>,
    val impSetting: ImpSetting,
    val isOutAppBrowser: Boolean,
    val omTag: String,
    val omRes: List<OmVerificationScriptResource>? = emptyList(),
    val setId: String,
    val sponsor: String,
    val suprAdSrc: SuprAdSrc,
    val text: String,
    val third_party_clc: List<String>,
    val third_party_imp: List<String>,
    val title: String,
    val unitInstanceId: String,
    val url_clc: String,
    val url_imp: String,
    val url_original: String,
    val url_pop: String,
    val url_session: String,
    val uuid: String,
    val validUntil: Long? = null,
    @Transient var imgMain: TrekNativeAdImage = TrekNativeAdImage(),
    @Transient var imgIcon: TrekNativeAdImage = TrekNativeAdImage(),
    @Transient var imgIconHd: TrekNativeAdImage = TrekNativeAdImage(),
    var contentUrl: String = "",
    var contentTitle: String = ""
) : Serializable {
    /**
     * validUntil is compared with epoch milliseconds; null never expires, and a value equal to the
     * current time already counts as expired.
     */
    fun isExpired() = validUntil?.let { it <= System.currentTimeMillis() } ?: false

    /**
     * A null or empty VAST tag means not video; any non-empty tag makes it a video ad.
     */
    fun isVideoAd() = this.suprAdSrc.vastTag?.let { it.isNotEmpty() } ?: false
}
