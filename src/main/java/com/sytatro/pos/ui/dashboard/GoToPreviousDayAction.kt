package com.sytatro.pos.ui.dashboard

/**
 * Forwards each invocation to the view model's previous-day navigation; holds no state.
 */
private class GoToPreviousDayAction(private val viewModel: DashboardViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.goToPreviousDay()
    }
}
