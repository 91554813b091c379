/*
 * Holds the per-ad content fields (category, content URL and title, a meta object, and the
 * mediation version and code) that TrekAdLoader copies into the request it sends. The values are
 * collected through the chained setters of the nested Builder. The built request keeps a reference
 * to that Builder and reads each field from it on every getter call.
 */
package com.dalvovel.net.trek.ads

import com.dalvovel.net.dto.TrekJsonObject

/**
 * Because the getters read the Builder live, changing the Builder after build() also changes what
 * an existing request returns.
 */
class TrekAdRequest(private val build: Builder) {
    /**
     * @return String
     */
    fun getCategory(): String {
        return build.category
    }

    /**
     * @return TrekJsonObject
     */
    fun getMeta(): TrekJsonObject {
        return build.meta
    }

    /**
     * @return String
     */
    fun getMediationVersion(): String {
        return build.mediationVersion
    }

    /**
     * @return Int
     */
    fun getMediationVersionCode(): Int {
        return build.mediationVersionCode
    }

    /**
     * @return String
     */
    fun getContentUrl(): String {
        return build.contentUrl
    }

    /**
     * @return String
     */
    fun getContentTitle(): String {
        return build.contentTitle
    }

    /**
     * Every field has a default, so any setter may be skipped; unset fields are sent as empty
     * strings, zero, or a newly constructed TrekJsonObject.
     */
    class Builder {
        internal var category: String = ""
        internal var mediationVersion: String = ""
        internal var mediationVersionCode: Int = 0
        internal var contentUrl: String = ""
        internal var contentTitle: String = ""
        internal var meta: TrekJsonObject = TrekJsonObject()

        fun setCategory(category: String): Builder {
            this.category = category
            return this
        }

        fun setContentUrl(contentUrl: String): Builder {
            this.contentUrl = contentUrl
            return this
        }

        fun setContentTitle(contentTitle: String): Builder {
            this.contentTitle = contentTitle
            return this
        }

        fun setMeta(meta: TrekJsonObject): Builder {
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
         * Requests built repeatedly from one Builder all share its state, so a later setter call
         * affects every one of them.
         */
        fun build(): TrekAdRequest {
            return TrekAdRequest(this)
        }
    }
}
