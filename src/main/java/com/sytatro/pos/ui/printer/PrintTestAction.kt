package com.sytatro.pos.ui.printer

private class PrintTestAction(
    private val viewModel: PrinterSettingsViewModel,
) : () -> Unit {
    /**
     * Each call triggers viewModel.printTest(); repeated calls are not filtered here.
     */
    override fun invoke() = viewModel.printTest()
}
