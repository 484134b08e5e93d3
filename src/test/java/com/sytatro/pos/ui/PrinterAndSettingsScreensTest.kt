/*
 * Covers the ticket and business settings, a network printer typed by hand and a Bluetooth printer
 * picked from paired devices, each on a screen over printerUseCases. Saved values are read back
 * through a new AppContainer(appContext), so they must have been stored, not merely held by a view
 * model. The network test sends the test ticket to a TicketPrinterStandIn and checks the bytes it
 * received. The Bluetooth test sets the adapter and the connect permission through Robolectric
 * shadows.
 */
package com.sytatro.pos.ui

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.data.printer.EscPos
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterConnectionType
import com.sytatro.pos.licensedContainer
import com.sytatro.pos.appContext
import com.sytatro.pos.ui.printer.PrinterSettingsScreen
import com.sytatro.pos.ui.printer.PrinterSettingsViewModel
import com.sytatro.pos.ui.settings.ConfiguracionScreen
import com.sytatro.pos.ui.settings.ConfiguracionViewModel
import com.sytatro.pos.ui.theme.SytaTroTheme
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import stubs.printer.TicketPrinterStandIn

@RunWith(RobolectricTestRunner::class)
class PrinterAndSettingsScreensTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun printerScreen(container: AppContainer) = compose.setContent {
        SytaTroTheme {
            // requiredPermission tells the screen which runtime permission to check and request
            // before listing devices.
            PrinterSettingsScreen(PrinterSettingsViewModel(container.printerUseCases), container.printerUseCases.requiredPermission()) {}
        }
    }

    @Test fun ticketAndBusinessSettingsTypedAndKept() {
        val container = licensedContainer()
        compose.setContent { SytaTroTheme { ConfiguracionScreen(ConfiguracionViewModel(container.printerUseCases), {}) {} } }
        // Scrolls first because the lower fields start off screen, then replaces so any prefilled
        // text is overwritten.
        fun type(field: String, text: String) = compose.onNodeWithText(field).performScrollTo().performTextReplacement(text)
        type("Nombre del cajero", "Ana")
        // Stored normalised: "(555) 12-34" loses the parentheses and hyphen and becomes "555
        // 1234".
        type("Teléfono del cajero", "(555) 12-34")
        type("Nombre del negocio", "Bodega Sol")
        // Surrounding spaces are trimmed, so the NIC is stored as "123".
        type("NIC", " 123 ")
        type("Dirección", "Calle 5")
        type("Teléfono del negocio", "555")
        type("Mensaje final del ticket", "Vuelva pronto")
        // Lets the last edit be saved before the new container reads the config.
        compose.waitForIdle()
        // A new container reads what was saved, as after a restart.
        assertEquals(
            PrinterConfig(cashierName = "Ana", cashierPhone = "555 1234", businessName = "Bodega Sol", businessNic = "123",
                businessAddress = "Calle 5", businessPhone = "555", footer = "Vuelva pronto"),
            AppContainer(appContext).printerUseCases.getConfig(),
        )
    }

    @Test fun networkPrinterEnteredByHandPrintsATestTicket() {
        TicketPrinterStandIn(File.createTempFile("tickets", ".bin")).use { standIn ->
            val container = licensedContainer()
            // Network mode chosen beforehand: choosing it on screen starts a scan of the local /24 network.
            container.printerUseCases.saveConfig(PrinterConfig(connectionType = PrinterConnectionType.WIFI))
            printerScreen(container)
            // onNode fails when several nodes match, so this click assumes the screen has a single
            // toggle.
            compose.onNode(isToggleable()).performClick()
            compose.onNodeWithText("Dirección IP").performTextInput("127.0.0.1")
            compose.onNodeWithText("Puerto").performTextReplacement(standIn.port.toString())
            compose.onNodeWithText("Imprimir ticket de prueba").performScrollTo().performClick()
            val ticket = String(standIn.nextJob()!!, Charsets.ISO_8859_1)
            // Both sides are read as ISO_8859_1, so the check holds for however EscPos.encode
            // writes the accented text.
            assertTrue(ticket.contains(String(EscPos.encode("PRUEBA DE IMPRESIÓN"), Charsets.ISO_8859_1)))
            // The success snackbar appears only after the ticket was sent.
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Ticket de prueba enviado.").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test fun bluetoothPrinterChosenFromPairedDevices() {
        val adapter = (appContext.getSystemService(Application.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The adapter is enabled and reports one bonded device, named so the test can click it.
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also { shadowOf(it).setName("MTP-II") }))
        val container = licensedContainer()
        printerScreen(container)
        // Without the permission, the screen shows the missing-permission message instead of
        // devices.
        compose.onNodeWithText("Falta el permiso de Bluetooth.").assertExists()
        // The user allows it in the system dialog; the host's RequestPermission then reports it granted.
        shadowOf(appContext as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        compose.onNodeWithText("Dar permiso de Bluetooth").performClick()
        compose.onNodeWithText("MTP-II").performClick()
        compose.waitForIdle()
        // Picking the device stores its address as deviceAddress, read back through a new
        // container.
        assertEquals("00:11:22:33:44:55", AppContainer(appContext).printerUseCases.getConfig().deviceAddress)
    }
}
