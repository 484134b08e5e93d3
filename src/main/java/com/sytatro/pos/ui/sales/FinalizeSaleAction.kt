package com.sytatro.pos.ui.sales

/**
 * Wraps finalizeSale as a no-argument callback that holds only the view model.
 */
private class FinalizeSaleAction(
    private val viewModel: SalesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.finalizeSale()
    }
}
