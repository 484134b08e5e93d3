package com.sytatro.pos.ui.printer

private class PortChangeAction(
    private val viewModel: PrinterSettingsViewModel,
) : (String) -> Unit {
    /**
     * Port arrives as raw text; any numeric parsing happens in onPortChange, not here.
     */
    override fun invoke(port: String) = viewModel.onPortChange(port)
}
