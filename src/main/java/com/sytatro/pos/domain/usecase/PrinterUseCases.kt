package com.sytatro.pos.domain.usecase

import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.model.NetworkPrinterDevice
import com.sytatro.pos.domain.model.Order
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterConnectionType
import com.sytatro.pos.domain.model.PrinterDevice
import com.sytatro.pos.domain.repository.OrderRepository
import com.sytatro.pos.domain.repository.PrinterRepository
import java.io.IOException
import kotlinx.coroutines.flow.Flow

/**
 * Orquesta la configuración de la impresora y la impresión de tickets.
 *
 * [runPrint] convierte las fallas de impresión en mensajes en español
 * accionables, en vez de mostrar la excepción cruda.
 */
class PrinterUseCases(
    private val printerRepository: PrinterRepository,
    private val orderRepository: OrderRepository
) {

    /** Observa la configuración de la impresora. */
    fun observeConfig(): Flow<PrinterConfig> = printerRepository.observeConfig()

    fun getConfig(): PrinterConfig = printerRepository.getConfig()

    fun saveConfig(config: PrinterConfig) = printerRepository.saveConfig(config)

    fun requiredPermission(): String = printerRepository.requiredPermission()

    fun hasPermission(): Boolean = printerRepository.hasPermission()

    fun isBluetoothAvailable(): Boolean = printerRepository.isBluetoothAvailable()

    fun isBluetoothEnabled(): Boolean = printerRepository.isBluetoothEnabled()

    /**
     * Las impresoras Bluetooth emparejadas. Sin hardware usable, sin permiso o
     * con el adaptador apagado, devuelve un [AppResult.Error] accionable en
     * vez de lanzar o devolver una lista vacía muda.
     */
    fun pairedPrinters(): AppResult<List<PrinterDevice>> {
        // The checks run in this order, so only the first failing condition is reported.
        if (!printerRepository.isBluetoothAvailable()) {
            return AppResult.Error("Este dispositivo no tiene Bluetooth.")
        }
        if (!printerRepository.hasPermission()) {
            return AppResult.Error("Falta el permiso de Bluetooth.")
        }
        if (!printerRepository.isBluetoothEnabled()) {
            return AppResult.Error("El Bluetooth está apagado. Actívalo para ver las impresoras.")
        }
        return try {
            AppResult.Success(printerRepository.pairedPrinters())
        } catch (e: SecurityException) {
            AppResult.Error("Falta el permiso de Bluetooth.")
        }
    }

    /**
     * Descubre impresoras en la red local. Una lista vacía se reporta como
     * `AppResult.Error` accionable que explica por qué no aparece ninguna.
     */
    suspend fun discoverNetworkPrinters(): AppResult<List<NetworkPrinterDevice>> {
        return try {
            val found = printerRepository.discoverNetworkPrinters()
            // An empty result becomes an Error, so a Success from this method always carries at
            // least one printer.
            if (found.isEmpty()) {
                AppResult.Error(
                    "No se encontraron impresoras en la red. Comprueba que la " +
                        "impresora esté encendida y conectada a la misma red WiFi " +
                        "que este dispositivo."
                )
            } else {
                AppResult.Success(found)
            }
        } catch (e: Exception) {
            // The exception's own message is shown when present; the fixed text is used only when
            // it is null.
            AppResult.Error(e.message ?: "No se pudo buscar impresoras en la red.")
        }
    }

    /**
     * Recarga la orden por id y la manda a impresión. Si no existe
     * devuelve un error claro.
     */
    suspend fun printOrder(orderId: Long): AppResult<Unit> {
        // Readiness is checked before loading the order, so the order is never read when printing
        // would fail anyway.
        checkReady()?.let { return it }
        val order = orderRepository.getOrderDetail(orderId)
            ?: return AppResult.Error("No se encontró la orden a imprimir.")
        return runPrint { printerRepository.printOrder(order) }
    }

    /** Manda a la impresora un ticket de prueba. */
    suspend fun printTestTicket(): AppResult<Unit> {
        checkReady()?.let { return it }
        return runPrint { printerRepository.printTestTicket() }
    }

    /**
     * Valida el entorno antes de imprimir. Para Bluetooth exige el módulo, el
     * permiso y el adaptador prendido; en todos los casos exige que haya una
     * impresora configurada.
     */
    private fun checkReady(): AppResult.Error? {
        // Bluetooth checks come before the printer check, so a missing or disabled adapter is
        // reported even when no printer is set yet. WIFI skips straight to the printer check. A
        // null result means printing may proceed.
        val config = printerRepository.getConfig()
        if (config.connectionType == PrinterConnectionType.BLUETOOTH) {
            if (!printerRepository.isBluetoothAvailable()) {
                return AppResult.Error("Este dispositivo no tiene Bluetooth.")
            }
            if (!printerRepository.hasPermission()) {
                return AppResult.Error("Falta el permiso de Bluetooth para imprimir.")
            }
            if (!printerRepository.isBluetoothEnabled()) {
                return AppResult.Error("El Bluetooth está apagado. Actívalo e intenta de nuevo.")
            }
        }
        if (!config.hasPrinter) {
            return AppResult.Error("No hay una impresora configurada. Ve a Impresora en el menú.")
        }
        return null
    }

    private suspend fun runPrint(block: suspend () -> Unit): AppResult<Unit> {
        return try {
            block()
            AppResult.Success(Unit)
        } catch (e: SecurityException) {
            AppResult.Error("Falta el permiso de Bluetooth para imprimir.")
        } catch (e: IOException) {
            // Fallo de entrada/salida al comunicarse con la impresora.
            val config = printerRepository.getConfig()
            // The configuration is read again at failure time, so the message matches the current
            // connection type. Because this `when` is an expression over the enum, adding a new
            // connection type will not compile until it gets a message here.
            val msg = when (config.connectionType) {
                PrinterConnectionType.BLUETOOTH ->
                    "No se pudo conectar con la impresora. " +
                        "Verifica que esté encendida, con papel y cerca del dispositivo."
                PrinterConnectionType.WIFI ->
                    "No se pudo conectar con la impresora en ${config.host}:${config.port}. " +
                        "Verifica que esté encendida, con papel y en la misma red WiFi."
            }
            AppResult.Error(msg)
        } catch (e: Exception) {
            AppResult.Error(e.message ?: "No se pudo imprimir el ticket.")
        }
    }
}
