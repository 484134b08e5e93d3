package com.sytatro.pos.ui.printer

private class ToggleManualEntryAction(
    private val viewModel: PrinterSettingsViewModel,
) : () -> Unit {
    /**
     * Forwards each call; the toggling logic lives in viewModel.toggleManualEntry().
     */
    override fun invoke() = viewModel.toggleManualEntry()
}
