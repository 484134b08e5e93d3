package com.sytatro.pos.data.printer

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.sytatro.pos.domain.model.PrinterDevice
import java.io.IOException
import java.util.UUID

/**
 * Imprime bytes ESC/POS por Bluetooth clásico (SPP / RFCOMM) a una impresora que el
 * usuario ya emparejó en los ajustes de Android.
 *
 * No usa librerías de terceros: abre un socket RFCOMM con el UUID SPP estándar y
 * escribe los bytes.
 */
class BluetoothTicketPrinter(private val context: Context) {

    /** UUID estándar del perfil Serial Port Profile (SPP). */
    private val sppUuid: UUID =
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * Re-queried on every access; null on hardware without Bluetooth, which is why every use goes
     * through a safe call.
     */
    private val adapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
            ?.adapter

    /** Permiso en runtime necesario para usar Bluetooth según la versión de Android. */
    val requiredPermission: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // API 31 and later require this runtime permission to read bonded devices and to
            // connect.
            Manifest.permission.BLUETOOTH_CONNECT
        } else {
            Manifest.permission.BLUETOOTH
        }

    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, requiredPermission) ==
            PackageManager.PERMISSION_GRANTED

    fun isBluetoothAvailable(): Boolean = adapter != null

    fun isBluetoothEnabled(): Boolean = adapter?.isEnabled == true

    /**
     * Lista las impresoras ya emparejadas en el sistema, ordenadas por nombre.
     * Devuelve vacío si no hay Bluetooth.
     */
    fun pairedDevices(): List<PrinterDevice> {
        // Without an adapter the result is an empty list, not an error.
        val bondedSet: Set<BluetoothDevice> = adapter?.bondedDevices ?: emptySet()
        return bondedSet
            .map { device ->
                PrinterDevice(
                    name = device.name ?: "Sin nombre",
                    address = device.address,
                )
            }
            .sortedBy { it.name }
    }

    /**
     * Conecta a [address], envía [bytes] (ESC/POS) por SPP y cierra. Lanza en error.
     * Es bloqueante.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun print(address: String, bytes: ByteArray) {
        // A malformed address makes getRemoteDevice throw IllegalArgumentException, not
        // IOException.
        val device = adapter?.getRemoteDevice(address)
            ?: throw IOException("No se pudo acceder al Bluetooth del dispositivo.")

        // Se detiene el descubrimiento antes de conectar; un fallo aquí se ignora.
        runCatching { adapter?.cancelDiscovery() }

        // Created outside the try: if creation throws, there is no socket to close.
        val socket: BluetoothSocket = device.createRfcommSocketToServiceRecord(sppUuid)
        try {
            socket.connect()
            val out = socket.outputStream
            // Escritura por bloques de CHUNK_SIZE bytes con una pausa entre bloques.
            val blocks = bytes.asIterable().chunked(CHUNK_SIZE)
            for (block in blocks) {
                out.write(block.toByteArray())
                out.flush()
                Thread.sleep(WRITE_PAUSE_MILLIS)
            }
        } finally {
            // Runs whether connect or a write failed. A close error is swallowed so the first
            // exception still reaches the caller.
            runCatching { socket.close() }
        }
    }

    companion object {
        /**
         * Example: 1000 bytes go out as 256, 256, 256 and 232. The pause also follows the last
         * block, so about 80 ms in all.
         */
        private const val CHUNK_SIZE = 256
        private const val WRITE_PAUSE_MILLIS = 20L
    }
}
