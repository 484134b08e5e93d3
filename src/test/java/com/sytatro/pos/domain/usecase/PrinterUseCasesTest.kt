/*
 * Checks printing through the printer use cases against TicketPrinterStandIn, a local listener
 * that records each job, and against Robolectric's Bluetooth shadows. Settings are saved through
 * one container and read or used through a new one, as after a restart, so every test also checks
 * that settings persist. Tickets are compared as bytes: each expected line is encoded with EscPos
 * and searched for in the received job. The tests therefore do not depend on the commands placed
 * between lines.
 */
package com.sytatro.pos.domain.usecase

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import androidx.test.core.app.ApplicationProvider
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.data.printer.EscPos
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.Cobro
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterConnectionType.BLUETOOTH
import com.sytatro.pos.domain.model.PrinterConnectionType.WIFI
import com.sytatro.pos.domain.model.PrinterDevice
import com.sytatro.pos.licensedContainer
import java.io.File
import java.net.ServerSocket
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import stubs.printer.TicketPrinterStandIn

@RunWith(RobolectricTestRunner::class)
class PrinterUseCasesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val standIn = TicketPrinterStandIn(File.createTempFile("tickets", ".bin"))
    /**
     * The adapter whose shadow the bluetooth helper switches on or off.
     */
    private val adapter = (context.getSystemService(Application.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    @After fun stop() = standIn.close()

    /** A new container reads the saved settings, as after a restart. */
    private fun printer() = AppContainer(context).printerUseCases

    /** An order stored through the app's checkout; returns its id. */
    private fun storedOrder(): Long = runBlocking {
        val app = licensedContainer()
        val cafe = (app.productUseCases.addProduct("C1", "Café molido", 12.5, 5.0) as AppResult.Success).data
        val azucar = (app.productUseCases.addProduct("A1", "Azúcar", 7.5, 5.0) as AppResult.Success).data
        // Two lines on a licensed, emptied database: 2 × 12.5 = 25.0 plus 1 × 7.5 makes a 32.50
        // total, paid with 40.0.
        val cart = listOf(CartItem(cafe, 2.0), CartItem(azucar, 1.0))
        (app.orderUseCases.createOrder(cart, "Ana", Cobro(pagado = 40.0)) as AppResult.Success).data
    }

    /**
     * A WIFI config aimed at loopback; the port defaults to the listener's, and another port can
     * be passed to aim at a closed one.
     */
    private fun network(port: Int = standIn.port) = PrinterConfig(connectionType = WIFI, host = "127.0.0.1", port = port)
    /**
     * ISO-8859-1 maps every byte to exactly one char, so byte arrays can be compared with
     * contains, startsWith and endsWith without loss.
     */
    private fun ByteArray.text() = String(this, Charsets.ISO_8859_1)
    /**
     * Each expected line is encoded the same way the ticket is, and a missing line fails with that
     * line as the message.
     */
    private fun ByteArray.shows(vararg lines: String) = lines.forEach { assertTrue(it, text().contains(EscPos.encode(it).text())) }
    /**
     * Sets the shadow adapter's enabled flag and grants or denies BLUETOOTH_CONNECT for the app.
     */
    private fun bluetooth(enabled: Boolean, permission: Boolean) {
        shadowOf(adapter).setEnabled(enabled)
        if (permission) shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        else shadowOf(context).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    }

    @Test fun storedOrderTicketPrintsToTheNetworkPrinter() = runBlocking {
        val id = storedOrder()
        val printer = printer()
        // Network settings and business data are saved in one config, and printOrder reads them
        // back from storage.
        printer.saveConfig(network().copy(businessName = "Bodega Sol", businessNic = "123", businessAddress = "Calle 5"))
        assertEquals(AppResult.Success(Unit), printer.printOrder(id))
        val ticket = standIn.nextJob()!!
        // Figures: 2 × 12.50 = 25.00, total 25.00 + 7.50 = 32.50, received 40.00, change 40.00 −
        // 32.50 = 7.50.
        ticket.shows("Bodega Sol", "NIC: 123", "Calle 5", "Orden #$id", "Atendió: Ana", "Café molido", "  2 x $12.50", "$25.00",
            "Azúcar", "TOTAL", "$32.50", "Artículos", "Efectivo", "Recibido", "$40.00", "Vuelto", "$7.50", "¡Gracias por su compra!")
        // Every job is framed by the init command at the start and the cut command at the end.
        assertTrue(ticket.text().startsWith(EscPos.INIT.text()) && ticket.text().endsWith(EscPos.CUT.text()))
        // The bytes written to the listener's file match the job exactly.
        assertTrue(standIn.file.readBytes().contentEquals(ticket))
    }

    @Test fun testTicketOverBluetoothToAPairedPrinter() = runBlocking {
        bluetooth(enabled = true, permission = true)
        // One bonded device with a name and address, which pairedPrinters is expected to return as
        // its only entry.
        val paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also { shadowOf(it).setName("MTP-II") }
        shadowOf(adapter).setBondedDevices(setOf(paired))
        val printer = printer()
        val device = (printer.pairedPrinters() as AppResult.Success).data.single()
        assertEquals(PrinterDevice("MTP-II", "00:11:22:33:44:55"), device)
        // copy keeps the other saved settings and only adds the chosen device.
        printer.saveConfig(printer.getConfig().copy(deviceAddress = device.address, deviceName = device.name))
        assertEquals(AppResult.Success(Unit), printer.printTestTicket())
        // Reads the bytes that reached the shadow socket of the paired device; the test ticket
        // should contain its title and the device name.
        val socket = paired.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val sink = shadowOf(socket).outputStreamSink
        ByteArray(sink.available()).also { sink.read(it) }.shows("PRUEBA DE IMPRESIÓN", "MTP-II")
    }

    @Test fun ticketAndBusinessSettingsAreSavedAndReadBack() = runBlocking {
        val settings = PrinterConfig(businessName = "Bodega Sol", businessNic = "123", businessAddress = "Calle 5",
            businessPhone = "555", cashierName = "Ana", cashierPhone = "777", footer = "")
        printer().saveConfig(settings)
        // An empty footer is stored and read back as empty, and both the one-shot getter and the
        // flow's first value equal what was saved.
        assertEquals(settings, printer().getConfig())
        assertEquals(settings, printer().observeConfig().first())
    }

    @Test fun printerChoiceIsSavedAndUsed() = runBlocking {
        printer().saveConfig(PrinterConfig(deviceAddress = "00:11:22:33:44:55", deviceName = "MTP-II"))
        assertEquals("00:11:22:33:44:55", printer().getConfig().deviceAddress)
        // Saving a network config replaces the Bluetooth choice, so the test ticket reaches the
        // listener.
        printer().saveConfig(network())
        assertEquals(AppResult.Success(Unit), printer().printTestTicket())
        standIn.nextJob()!!.shows("PRUEBA DE IMPRESIÓN")
    }

    @Test fun noPrinterConfigured() = runBlocking {
        // Bluetooth is on and allowed, so the error can only come from having no device saved.
        bluetooth(enabled = true, permission = true)
        val none = AppResult.Error("No hay una impresora configurada. Ve a Impresora en el menú.")
        assertEquals(none, printer().printTestTicket())
        // A host of only spaces counts as no printer and gives the same message for an order.
        printer().saveConfig(network().copy(host = " "))
        assertEquals(none, printer().printOrder(storedOrder()))
    }

    @Test fun bluetoothOffOrPermissionMissing() = runBlocking {
        val printer = printer()
        printer.saveConfig(PrinterConfig(deviceAddress = "00:11:22:33:44:55"))
        // With the permission missing, listing and printing each report it in their own wording.
        bluetooth(enabled = true, permission = false)
        assertEquals(AppResult.Error("Falta el permiso de Bluetooth."), printer.pairedPrinters())
        assertEquals(AppResult.Error("Falta el permiso de Bluetooth para imprimir."), printer.printTestTicket())
        // With Bluetooth off, the adapter state is reported instead, again worded per action.
        bluetooth(enabled = false, permission = true)
        assertEquals(AppResult.Error("El Bluetooth está apagado. Actívalo para ver las impresoras."), printer.pairedPrinters())
        assertEquals(AppResult.Error("El Bluetooth está apagado. Actívalo e intenta de nuevo."), printer.printTestTicket())
    }

    @Test fun unreachableHost() = runBlocking {
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the connection fails and the message names host and port.
        val closed = ServerSocket(0).use { it.localPort }
        val printer = printer()
        printer.saveConfig(network(closed))
        assertEquals(
            AppResult.Error("No se pudo conectar con la impresora en 127.0.0.1:$closed. Verifica que esté encendida, con papel y en la misma red WiFi."),
            printer.printOrder(storedOrder()),
        )
    }
}
