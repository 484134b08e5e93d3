package com.sytatro.pos.ui.sales

/**
 * Passes the typed buyer name unchanged to onNombreCompradorChange.
 */
private class BuyerNameChangeAction(
    private val viewModel: SalesViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.onNombreCompradorChange(name)
    }
}
