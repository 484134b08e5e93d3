/*
 * Holds the printer configuration in a state flow seeded from preferences, and persists each save
 * before publishing it. Bluetooth status and device queries go straight to the Bluetooth printer,
 * and network search goes to discovery. Printing builds ticket bytes from an order or a test
 * request using the current configuration. It then sends them over Bluetooth or Wi-Fi according to
 * the configuration's connection type.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.data.local.PrinterPreferences
import com.sytatro.pos.data.printer.BluetoothTicketPrinter
import com.sytatro.pos.data.printer.NetworkPrinterDiscovery
import com.sytatro.pos.data.printer.NetworkTicketPrinter
import com.sytatro.pos.data.printer.TicketBuilder
import com.sytatro.pos.domain.model.NetworkPrinterDevice
import com.sytatro.pos.domain.model.Order
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterConnectionType
import com.sytatro.pos.domain.model.PrinterDevice
import com.sytatro.pos.domain.repository.PrinterRepository
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Implementación de [PrinterRepository]. Guarda la configuración en preferencias y delega
 * la impresión de bajo nivel en la fuente correspondiente (Bluetooth o Wi-Fi) según el tipo
 * de conexión elegido.
 */
class PrinterRepositoryImpl(
    private val preferences: PrinterPreferences,
    private val bluetoothPrinter: BluetoothTicketPrinter,
    private val networkPrinter: NetworkTicketPrinter,
    private val discovery: NetworkPrinterDiscovery
) : PrinterRepository {

    /**
     * Preferences are read only once, here; later reads come from the flow, so only saveConfig
     * changes what getConfig and printing see.
     */
    private val _config = MutableStateFlow(preferences.read())
    override fun observeConfig(): StateFlow<PrinterConfig> = _config.asStateFlow()

    override fun getConfig(): PrinterConfig = _config.value

    override fun saveConfig(config: PrinterConfig) {
        // The write happens before publishing, so if it throws, observers keep the previous
        // configuration.
        preferences.write(config)
        _config.value = config
    }

    override fun isBluetoothAvailable(): Boolean = bluetoothPrinter.isBluetoothAvailable()
    override fun isBluetoothEnabled(): Boolean = bluetoothPrinter.isBluetoothEnabled()
    override fun hasPermission(): Boolean = bluetoothPrinter.hasPermission()
    override fun requiredPermission(): String = bluetoothPrinter.requiredPermission
    override fun pairedPrinters(): List<PrinterDevice> = bluetoothPrinter.pairedDevices()

    override suspend fun discoverNetworkPrinters(): List<NetworkPrinterDevice> =
        discovery.discover()

    override suspend fun printOrder(order: Order) {
        // One snapshot feeds both the ticket builder and the send, so a concurrent saveConfig
        // cannot mix two configurations in one print.
        val config = _config.value
        send(TicketBuilder.build(order, config), config)
    }

    override suspend fun printTestTicket() {
        val config = _config.value
        send(TicketBuilder.buildTestTicket(config), config)
    }

    /**
     * Envía los datos a la impresora según [config], en el hilo de IO.
     */
    private suspend fun send(data: ByteArray, config: PrinterConfig) {
        // Sending runs on the IO dispatcher, so callers may suspend here from the main thread.
        withContext(Dispatchers.IO) {
            when (config.connectionType) {
                PrinterConnectionType.BLUETOOTH -> {
                    // A null address means no Bluetooth printer was chosen, and the IOException
                    // reaches the caller of printOrder or printTestTicket.
                    val address = config.deviceAddress
                        ?: throw IOException("No hay una impresora Bluetooth configurada.")
                    bluetoothPrinter.print(address, data)
                }
                PrinterConnectionType.WIFI -> {
                    // isBlank rejects both an empty host and one made only of spaces; the port is
                    // passed on unchecked.
                    if (config.host.isBlank()) {
                        throw IOException("No hay una dirección IP configurada para la impresora.")
                    }
                    networkPrinter.print(config.host, config.port, data)
                }
            }
        }
    }
}
