package com.sytatro.pos.ui.gastos

/**
 * Wraps the view model so the callback can be passed as a plain () -> Unit.
 */
class NewExpenseAction(private val viewModel: ExpenseViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.newExpense()
    }
}
