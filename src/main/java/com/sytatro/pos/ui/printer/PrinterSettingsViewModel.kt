package com.sytatro.pos.ui.printer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.model.NetworkPrinterDevice
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterConnectionType
import com.sytatro.pos.domain.model.PrinterDevice
import com.sytatro.pos.domain.usecase.PrinterUseCases
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Configuración de impresora.
 *
 * Soporta impresoras en red local (descubiertas por escaneo o ingresadas a mano) e
 * impresoras Bluetooth emparejadas.
 */
class PrinterSettingsViewModel(private val printerUseCases: PrinterUseCases) : ViewModel() {

    private val _state = MutableStateFlow(
        PrinterSettingsUiState(
            config = printerUseCases.getConfig(),
        ),
    )

    /** Estado observable de la pantalla. */
    val state: StateFlow<PrinterSettingsUiState> = _state.asStateFlow()

    /**
     * No replay and no buffer, so a message emitted while no one collects is lost.
     */
    private val _messages = MutableSharedFlow<String>()

    /** Mensajes one-shot para la UI (resultado de impresión de prueba). */
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    init {
        // Al entrar se cargan las impresoras Bluetooth emparejadas.
        refreshDevices()
    }

    /** Actualiza las impresoras Bluetooth emparejadas y los problemas del entorno. */
    fun refreshDevices() {
        val permissionMissing = !printerUseCases.hasPermission()
        // Reported only when the device has Bluetooth, so devices without it show no disabled
        // warning.
        val bluetoothDisabled =
            printerUseCases.isBluetoothAvailable() && !printerUseCases.isBluetoothEnabled()
        when (val result = printerUseCases.pairedPrinters()) {
            is AppResult.Success -> _state.update {
                it.copy(
                    devices = result.data,
                    needsPermission = permissionMissing,
                    bluetoothOff = bluetoothDisabled,
                    devicesError = null,
                )
            }
            is AppResult.Error -> _state.update {
                // The list is cleared on error so devices from an earlier load are not shown.
                it.copy(
                    devices = emptyList(),
                    needsPermission = permissionMissing,
                    bluetoothOff = bluetoothDisabled,
                    devicesError = result.message,
                )
            }
        }
    }

    /** Selecciona una impresora Bluetooth emparejada como destino. */
    fun selectDevice(device: PrinterDevice) {
        updateConfig {
            it.copy(
                deviceAddress = device.address,
                deviceName = device.name,
            )
        }
    }

    /** Cambia el canal activo. Fuera de Bluetooth escanea la red si aún no se hizo. */
    fun onConnectionTypeChange(type: PrinterConnectionType) {
        updateConfig { it.copy(connectionType = type) }
        if (type == PrinterConnectionType.BLUETOOTH) {
            refreshDevices()
        } else if (!_state.value.hasScanned) {
            scanNetwork()
        }
    }

    /** Busca impresoras en la red local. */
    fun scanNetwork() {
        // Checked before launch so repeated taps do not start parallel scans. viewModelScope runs
        // on the main dispatcher, so isScanning is set before the next tap can be handled.
        if (_state.value.isScanning) return
        viewModelScope.launch {
            _state.update { it.copy(isScanning = true, networkError = null) }
            when (val result = printerUseCases.discoverNetworkPrinters()) {
                is AppResult.Success -> _state.update {
                    it.copy(
                        isScanning = false,
                        networkPrinters = result.data,
                        hasScanned = true,
                        networkError = null,
                    )
                }
                is AppResult.Error -> _state.update {
                    it.copy(
                        isScanning = false,
                        networkPrinters = emptyList(),
                        hasScanned = true,
                        networkError = result.message,
                    )
                }
            }
        }
    }

    /** Selecciona una impresora descubierta como destino y rellena host/puerto. */
    fun selectNetworkPrinter(printer: NetworkPrinterDevice) {
        updateConfig {
            // deviceName is shared with the Bluetooth selection, so choosing one overwrites the
            // other's name.
            it.copy(host = printer.host, port = printer.port, deviceName = printer.name)
        }
    }

    /** Alterna entre la selección desde el escaneo y el ingreso manual por IP. */
    fun toggleManualEntry() {
        _state.update { it.copy(manualEntry = !it.manualEntry) }
    }

    /** Actualiza la IP manualmente (solo dígitos y puntos). */
    fun onHostChange(value: String) = updateConfig {
        it.copy(host = value.filter { c -> c.isDigit() || c == '.' }.take(15))
    }

    /** Actualiza el puerto (solo dígitos, máx. 5). */
    fun onPortChange(value: String) = updateConfig {
        // Non-digits are dropped, so "91a00" becomes 9100. Empty input becomes 0.
        it.copy(port = value.filter { c -> c.isDigit() }.take(5).toIntOrNull() ?: 0)
    }

    /**
     * Every edit is persisted right away, before the state reflects it.
     */
    private fun updateConfig(transform: (PrinterConfig) -> PrinterConfig) {
        val updated = transform(_state.value.config)
        printerUseCases.saveConfig(updated)
        _state.update { it.copy(config = updated) }
    }

    /** Envía un ticket de prueba a la impresora activa. */
    fun printTest() {
        // Same single-flight guard as scanNetwork: a second tap is ignored while a test ticket is
        // printing.
        if (_state.value.isPrintingTest) return
        viewModelScope.launch {
            _state.update { it.copy(isPrintingTest = true) }
            val message = when (val result = printerUseCases.printTestTicket()) {
                is AppResult.Success -> "Ticket de prueba enviado."
                is AppResult.Error -> result.message
            }
            // The flag is cleared before emit, because emit on this unbuffered flow can suspend
            // until collectors take the message.
            _state.update { it.copy(isPrintingTest = false) }
            _messages.emit(message)
        }
    }
}
