/*
 * Serializable ad source settings whose only logic, getAdTagUri, turns the VAST fields into a Uri.
 * The srcShowField value decides whether the tag URL is parsed or the inline XML is embedded as a
 * base64 data URL.
 */
package com.dalvovel.net.dto.trek.response

import android.net.Uri
import android.util.Base64
import com.dalvovel.net.trek.sealed.SrcShowField
import com.dalvovel.net.dto.mftc.response.UrlInteractivePopups
import kotlinx.serialization.Serializable

@Serializable
data class SuprAdSrc(
    val bg_placeholder: String,
    val height: Int,
    val width: Int,
    val isHasPopupRatio: Boolean,
    val popupHeight: Int,
    val popupWidth: Int,
    val urlInteractivePopups: List<UrlInteractivePopups>? = null,
    val vastTag: String? = null,
    val vastXml: String? = null,
    val widget_url: String? = null,
    var widget_html: String? = null,
    val adm: String? = null,
    val srcShowField: String? = null
) {

    /**
     * Returns null when the chosen field is null; a null or unmatched srcShowField falls back to
     * vastTag.
     */
    fun getAdTagUri(): Uri? = when (srcShowField) {
        SrcShowField.VAST_URL.type -> vastTag?.let { Uri.parse(it) }
        // The whole XML is embedded in the Uri, so 3000 UTF-8 bytes become 4000 base64 characters.
        SrcShowField.VAST_XML.type -> vastXml?.let {
            // 處理中文字符的編碼，確保字符串被正確編碼為UTF-8
            val xmlData = it.toByteArray(Charsets.UTF_8)

            // 將xml字符串轉換為Base64編碼
            val base64EncodedString = Base64.encodeToString(xmlData, Base64.NO_WRAP)

            // 轉換為URI (使用data:URL型式)
            Uri.parse("data:text/xml;base64,$base64EncodedString")
        }

        else -> vastTag?.let { Uri.parse(it) }
    }

}
