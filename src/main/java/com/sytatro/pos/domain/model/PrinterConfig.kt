/*
 * Holds printer connection and receipt header settings, and reports whether the selected
 * connection type has enough data to reach a printer.
 */
package com.sytatro.pos.domain.model

data class PrinterConfig(
    val connectionType: PrinterConnectionType = PrinterConnectionType.BLUETOOTH,
    val deviceAddress: String? = null,
    val deviceName: String? = null,
    val host: String = "",
    val port: Int = DEFAULT_PRINTER_PORT,
    val businessName: String = "",
    val businessNic: String = "",
    val businessAddress: String = "",
    val businessPhone: String = "",
    val cashierName: String = "",
    val cashierPhone: String = "",
    val footer: String = "¡Gracias por su compra!"
) {
    val hasPrinter: Boolean
        get() = when (connectionType) {
            PrinterConnectionType.BLUETOOTH -> !deviceAddress.isNullOrBlank()
            // Example: a non-blank host with the default port 9100 passes; port 0 or 70000 fails.
            PrinterConnectionType.WIFI -> host.isNotBlank() && port in 1..65535
        }
}
