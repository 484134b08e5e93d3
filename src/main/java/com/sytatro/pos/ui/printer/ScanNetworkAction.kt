package com.sytatro.pos.ui.printer

private class ScanNetworkAction(
    private val viewModel: PrinterSettingsViewModel,
) : () -> Unit {
    /**
     * Passes each invocation straight to viewModel.scanNetwork(), keeping no state of its own.
     */
    override fun invoke() = viewModel.scanNetwork()
}
