/*
 * Holds the settings of one ad request, built with a fluent builder whose fields start as empty
 * strings, zero and a new empty JsonObject. Each setter stores its value and returns the same
 * builder, so calls can be chained before build(). The built request keeps a reference to its
 * builder, not a copy, and every getter reads through to it. Setting a value on that builder after
 * build() therefore changes what the request returns.
 */
package com.dalvovel.net.trek.ads

import androidx.annotation.NonNull

class TrekAdRequest(private val build: Builder){
    class Builder{
        internal var category = ""
        internal var mediationVersion = ""
        internal var mediationVersionCode = 0
        internal var contentUrl = ""
        internal var contentTitle = ""
        /**
         * Each builder gets its own empty object, and setMeta replaces the reference rather than
         * merging into it.
         */
        internal var meta = com.google.gson.JsonObject()

        fun setCategory(@NonNull category: String): Builder {
            this.category = category
            return this
        }

        fun setContentUrl(@NonNull contentUrl: String): Builder {
            this.contentUrl = contentUrl
            return this
        }

        fun setContentTitle(@NonNull contentTitle: String): Builder {
            this.contentTitle = contentTitle
            return this
        }

        fun setMeta(meta: com.google.gson.JsonObject): Builder {
            this.meta = meta
            return this
        }

        fun setMediationVersion(mediationVersion: String): Builder {
            this.mediationVersion = mediationVersion
            return this
        }

        fun setMediationVersionCode(mediationVersionCode: Int): Builder {
            this.mediationVersionCode = mediationVersionCode
            return this
        }

        /**
         * Passes this builder itself, so one builder used for two build() calls gives two requests
         * that always report the same values.
         */
        fun build(): TrekAdRequest {
            return TrekAdRequest(this)
        }
    }

    val category: String
        get() = build.category

    val meta: com.google.gson.JsonObject
        get() = build.meta

    val mediationVersion: String
        get() = build.mediationVersion

    val mediationVersionCode: Int
        get() = build.mediationVersionCode

    val contentUrl: String
        get() = build.contentUrl

    val contentTitle: String
        get() = build.contentTitle
}
