package com.sytatro.pos.ui.sales

/**
 * Passes the typed reference text unchanged to onReferenciaChange.
 */
private class ReferenceChangeAction(
    private val viewModel: SalesViewModel,
) : (String) -> Unit {
    override fun invoke(reference: String) {
        viewModel.onReferenciaChange(reference)
    }
}
