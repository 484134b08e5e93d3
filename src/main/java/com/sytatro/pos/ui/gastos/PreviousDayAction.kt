package com.sytatro.pos.ui.gastos

/**
 * Each call asks the view model to step to the previous day.
 */
class PreviousDayAction(private val viewModel: ExpenseViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.previousDay()
    }
}
