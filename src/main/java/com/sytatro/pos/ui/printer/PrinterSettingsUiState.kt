/*
 * Holds the printer settings screen's immutable state: the printer config, Bluetooth discovery
 * results and flags, and network scan results and flags.
 */
package com.sytatro.pos.ui.printer

import com.sytatro.pos.domain.model.NetworkPrinterDevice
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterDevice

/**
 * Every field has a default, so a no-argument call gives the starting state, and since all fields
 * are val, changes go through copy.
 */
data class PrinterSettingsUiState(
    val config: PrinterConfig = PrinterConfig(),
    // Bluetooth printer discovery
    val devices: List<PrinterDevice> = emptyList(),
    val needsPermission: Boolean = false,
    val bluetoothOff: Boolean = false,
    val devicesError: String? = null,
    val isPrintingTest: Boolean = false,

    // Network printer scan
    val networkPrinters: List<NetworkPrinterDevice> = emptyList(),
    val isScanning: Boolean = false,
    val hasScanned: Boolean = false,
    val networkError: String? = null,
    val manualEntry: Boolean = false,
)
