package com.sytatro.pos.ui.sales

/**
 * Passes the typed buyer id text unchanged to onCiCompradorChange.
 */
private class BuyerIdChangeAction(
    private val viewModel: SalesViewModel,
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.onCiCompradorChange(id)
    }
}
