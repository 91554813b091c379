/*
 * Holds a serialized media source description and derives one ad tag Uri from its VAST fields,
 * chosen by srcShowField.
 */
package com.dalvovel.net.dto.trek.response

import android.net.Uri
import android.util.Base64

import com.dalvovel.net.trek.sealed.SrcShowField

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * vastTag, vastXml, widgetUrl, widgetHtml, adm and srcShowField default to null when absent.
 */
@Serializable
data class MediaSrc(
    @SerialName("bg_placeholder") val backgroundPlaceHolder: String,
    val height: Int,
    val width: Int,
    val preloadSettings: PreloadSettings?,
    val vastTag: String? = null,
    val vastXml: String? = null,

    @SerialName("widget_url")
    val widgetUrl: String? = null,

    @SerialName("widget_html")
    var widgetHtml: String? = null,

    val adm: String? = null,
    val srcShowField: String? = null,
) {
    /**
     * Returns null when the chosen field is null; any other srcShowField, including null, falls
     * back to vastTag.
     */
    fun getAdTagUri(): Uri? {
        return when {
            srcShowField == SrcShowField.VAST_URL.type -> {
                vastTag?.let { Uri.parse(it) }
            }


            // NO_WRAP keeps the base64 payload free of line breaks, which would otherwise end up
            // inside the data URI.
            srcShowField == SrcShowField.VAST_XML.type -> {
                // Inline VAST XML is passed on as a base64 data URI
                vastXml?.let { xml ->
                    Uri.parse(
                        "data:text/xml;base64," + Base64.encodeToString(
                            xml.toByteArray(charset = Charsets.UTF_8), Base64.NO_WRAP
                        )
                    )
                }
            }

            else -> vastTag?.let { Uri.parse(it) }
        }
    }
}
