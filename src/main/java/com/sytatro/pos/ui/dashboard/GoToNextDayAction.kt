package com.sytatro.pos.ui.dashboard

/**
 * Forwards each invocation to the view model's next-day navigation; holds no state.
 */
private class GoToNextDayAction(private val viewModel: DashboardViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.goToNextDay()
    }
}
