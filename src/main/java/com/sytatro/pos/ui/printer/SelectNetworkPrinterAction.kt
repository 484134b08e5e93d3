package com.sytatro.pos.ui.printer

import com.sytatro.pos.domain.model.NetworkPrinterDevice

private class SelectNetworkPrinterAction(
    private val viewModel: PrinterSettingsViewModel,
) : (NetworkPrinterDevice) -> Unit {
    /**
     * The chosen network printer goes to the view model unchanged.
     */
    override fun invoke(printer: NetworkPrinterDevice) = viewModel.selectNetworkPrinter(printer)
}
