package com.sytatro.pos.ui.printer

import com.sytatro.pos.domain.model.PrinterDevice

private class SelectDeviceAction(
    private val viewModel: PrinterSettingsViewModel,
) : (PrinterDevice) -> Unit {
    /**
     * Forwards the chosen PrinterDevice unchanged to viewModel.selectDevice().
     */
    override fun invoke(device: PrinterDevice) = viewModel.selectDevice(device)
}
