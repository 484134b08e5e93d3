package com.sytatro.pos.ui.sales

/**
 * Passes the amount as raw typed text, without parsing, to onPagadoChange.
 */
private class PaidAmountChangeAction(
    private val viewModel: SalesViewModel,
) : (String) -> Unit {
    override fun invoke(amount: String) {
        viewModel.onPagadoChange(amount)
    }
}
