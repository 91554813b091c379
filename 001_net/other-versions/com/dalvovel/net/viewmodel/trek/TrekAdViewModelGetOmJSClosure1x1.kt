package com.dalvovel.net.viewmodel.trek

internal class TrekAdViewModelGetOmJSClosure1x1(
    private val viewModel: TrekAdViewModel
) : suspend (String) -> Unit {
    override suspend operator fun invoke(omJs: String) {
        viewModel.onOmJsListener?.onOmJs(omJs)
    }
}
