package com.sytatro.pos.ui.sales

/**
 * Wraps printFinalizedTicket as a no-argument callback that holds only the view model.
 */
private class PrintFinalizedTicketAction(
    private val viewModel: SalesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.printFinalizedTicket()
    }
}
