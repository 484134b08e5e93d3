package com.sytatro.pos.domain.repository

import com.sytatro.pos.domain.model.NetworkPrinterDevice
import com.sytatro.pos.domain.model.Order
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterDevice
import kotlinx.coroutines.flow.Flow

interface PrinterRepository {
    fun pairedPrinters(): List<PrinterDevice>
    /**
     * The return type is nullable; null means there is no permission to ask for.
     */
    fun requiredPermission(): String?
    fun hasPermission(): Boolean
    val config: PrinterConfig
    val isBluetoothAvailable: Boolean
    val isBluetoothEnabled: Boolean

    fun observeConfig(): Flow<PrinterConfig?>

    /**
     * Accepts null, matching the nullable configs that observeConfig emits, while config itself is
     * non-null.
     */
    fun saveConfig(config: PrinterConfig?)

    /** Imprime el ticket de la orden en la impresora activa. */
    suspend fun printOrder(order: Order)

    /** Imprime un ticket de prueba con la impresora activa. */
    suspend fun printTestTicket()

    /** Busca impresoras de red disponibles. */
    suspend fun discoverNetworkPrinters(): List<NetworkPrinterDevice>
}
