package com.dalvovel.net.trek.ads

/**
 * Only Builder.build() can create this. The flag is copied once at construction, so later builder
 * changes do not affect built options.
 */
class NativeAdOptions private constructor(builder: Builder) {
    /**
     * Whether image assets should be returned as URLs.
     */
    private val returnUrlsForImageAssets: Boolean = builder.getReturnUrlsForImageAssets()

    fun shouldReturnUrlsForImageAssets(): Boolean {
        return returnUrlsForImageAssets
    }

    /**
     * The Builder for [NativeAdOptions].
     */
    class Builder {
        /**
         * Stays false unless set before build().
         */
        private var returnUrlsForImageAssets = false

        fun getReturnUrlsForImageAssets(): Boolean {
            return returnUrlsForImageAssets
        }

        /**
         * Returns the [Builder] for chaining.
         */
        fun setReturnUrlsForImageAssets(returnUrlsForImageAssets: Boolean): Builder {
            this.returnUrlsForImageAssets = returnUrlsForImageAssets
            return this
        }

        /**
         * Method to build an `NativeAdOptions` object after the properties have been set in
         * the `NativeAdOptions.Builder`.
         */
        fun build(): NativeAdOptions {
            return NativeAdOptions(this)
        }
    }

}
