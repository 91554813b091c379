/*
 * Acts as a factory: each invocation builds a new TrekRepository from the held Context.
 */
package com.dalvovel.net.api_model.trek

import android.content.Context
import com.dalvovel.net.model.trek.repository.TrekRepository

internal class TrekAdApiModelTrekRepositoryClosure(private val context: Context) : () -> TrekRepository {

    override fun invoke(): TrekRepository =
        TrekRepository(context = context)
}
