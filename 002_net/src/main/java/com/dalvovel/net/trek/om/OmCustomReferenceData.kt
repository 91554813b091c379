package com.dalvovel.net.trek.om

data class OmCustomReferenceData(val contentTitle: String)
