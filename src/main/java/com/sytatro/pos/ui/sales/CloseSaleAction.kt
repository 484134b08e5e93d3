package com.sytatro.pos.ui.sales

/**
 * Wraps closeSale as a no-argument callback that holds only the view model.
 */
private class CloseSaleAction(
    private val viewModel: SalesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeSale()
    }
}
