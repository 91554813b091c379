/*
 * Maps each content source kind to its field name string, for example VAST_XML to vastXml.
 */
package com.dalvovel.net.trek.sealed

sealed class SrcShowField(var type: String){
    object ADM : SrcShowField("adm")
    object URL : SrcShowField("widget_url")
    object HTML : SrcShowField("widget_html")
    object VAST_URL : SrcShowField("vastTag")
    object VAST_XML : SrcShowField("vastXml")
}
