/*
 * Builds a new TrekRepository from the held Context on every invocation and caches nothing.
 */
package com.dalvovel.net.api_model.mftc

import android.content.Context
import com.dalvovel.net.model.mftc.repository.TrekRepository

internal class TrekAdApiModelTrekRepositoryClosure(private val context: Context) : () -> TrekRepository {

    override operator fun invoke(): TrekRepository {
        return TrekRepository(context)
    }
}
