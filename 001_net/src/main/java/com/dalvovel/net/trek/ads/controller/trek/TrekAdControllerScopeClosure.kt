/*
 * Each call builds a fresh main-thread scope whose SupervisorJob stops one failed child from
 * cancelling its siblings.
 */
package com.dalvovel.net.trek.ads.controller.trek

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object TrekAdControllerScopeClosure : () -> CoroutineScope {
    override fun invoke() = CoroutineScope(Dispatchers.Main + SupervisorJob())
}
