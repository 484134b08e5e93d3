package com.sytatro.pos.ui.printer

private class RefreshDevicesAction(
    private val viewModel: PrinterSettingsViewModel,
) : () -> Unit {
    /**
     * Usable wherever a () -> Unit is expected; each call reaches refreshDevices().
     */
    override fun invoke() = viewModel.refreshDevices()
}
