package com.sytatro.pos.ui.gastos

/**
 * Each call asks the view model to step to the next day.
 */
class NextDayAction(private val viewModel: ExpenseViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.nextDay()
    }
}
