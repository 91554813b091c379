/*
 * Suspending callback that passes a received OM JS string to the view model's onOmJsListener.
 */
package com.dalvovel.net.viewmodel.trek

internal class TrekAdViewModelGetOmJSClosure(
    private val viewModel: TrekAdViewModel
) : suspend (String) -> Unit {
    override suspend operator fun invoke(omJs: String) {
        viewModel.onOmJsListener?.onOmJs(omJs)
    }
}
