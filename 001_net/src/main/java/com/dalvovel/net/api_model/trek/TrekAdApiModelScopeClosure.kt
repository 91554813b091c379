/*
 * Each invocation creates a separate scope on Dispatchers.Main.immediate, whose SupervisorJob
 * stops one failing child from cancelling its siblings.
 */
package com.dalvovel.net.api_model.trek

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object TrekAdApiModelScopeClosure : () -> CoroutineScope {

    override fun invoke(): CoroutineScope =
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
}
