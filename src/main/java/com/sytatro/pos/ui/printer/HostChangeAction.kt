package com.sytatro.pos.ui.printer

private class HostChangeAction(
    private val viewModel: PrinterSettingsViewModel,
) : (String) -> Unit {
    /**
     * Passes raw host text, not validated here, to viewModel.onHostChange().
     */
    override fun invoke(host: String) = viewModel.onHostChange(host)
}
