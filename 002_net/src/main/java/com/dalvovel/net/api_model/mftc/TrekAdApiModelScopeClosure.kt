/*
 * Creates a new main-thread CoroutineScope on each call, so callers never share one scope.
 */
package com.dalvovel.net.api_model.mftc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object TrekAdApiModelScopeClosure : () -> CoroutineScope {
    override operator fun invoke(): CoroutineScope {
        // With SupervisorJob, one failed child does not cancel its siblings. Main.immediate runs
        // work without re-dispatching when already on the main thread.
        return CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    }
}
