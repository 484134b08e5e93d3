package com.sytatro.pos.ui.gastos

/**
 * Each call asks the view model to retry, with no arguments.
 */
class RetryAction(private val viewModel: ExpenseViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
