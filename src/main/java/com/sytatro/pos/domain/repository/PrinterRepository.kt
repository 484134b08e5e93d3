package com.sytatro.pos.domain.repository

import com.sytatro.pos.domain.model.NetworkPrinterDevice
import com.sytatro.pos.domain.model.Order
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterDevice
import kotlinx.coroutines.flow.Flow

interface PrinterRepository {
    fun pairedPrinters(): List<PrinterDevice>
    fun requiredPermission(): String
    fun hasPermission(): Boolean
    fun getConfig(): PrinterConfig
    fun isBluetoothAvailable(): Boolean
    fun isBluetoothEnabled(): Boolean

    fun observeConfig(): Flow<PrinterConfig>

    fun saveConfig(config: PrinterConfig)

    /** Imprime el ticket de la orden en la impresora activa. */
    suspend fun printOrder(order: Order)

    /** Imprime un ticket de prueba con la impresora activa. */
    suspend fun printTestTicket()

    /** Busca impresoras de red disponibles. */
    suspend fun discoverNetworkPrinters(): List<NetworkPrinterDevice>
}
