/*
 * Checks order history and detail, the daily report and the home summary, each rendered with its
 * view model over the one container built here. Sales go through the sell helper, which adds a
 * product with stock 10 and cost at half price, then checks it out with createOrder. Every screen
 * therefore reads orders as the app stores them. Composables are placed with show inside the
 * theme, and waitFor polls for text because view models load it after the first frame. A
 * TicketPrinterStandIn listens on a port for print jobs and is closed after each test.
 */
package com.sytatro.pos.ui

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sytatro.pos.LicenseStandIn
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.Cobro
import com.sytatro.pos.domain.model.PaymentMethod
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterConnectionType
import com.sytatro.pos.licensedContainer
import com.sytatro.pos.ui.dashboard.DashboardScreen
import com.sytatro.pos.ui.dashboard.DashboardViewModel
import com.sytatro.pos.ui.home.InicioScreen
import com.sytatro.pos.ui.home.InicioViewModel
import com.sytatro.pos.ui.orders.OrderDetailScreen
import com.sytatro.pos.ui.orders.OrderDetailViewModel
import com.sytatro.pos.ui.orders.OrderHistoryScreen
import com.sytatro.pos.ui.orders.OrderHistoryViewModel
import com.sytatro.pos.ui.theme.SytaTroTheme
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.printer.TicketPrinterStandIn

/** Order history and detail, daily report and home, each over its real view model from AppContainer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrderAndSummaryScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    // The home screen asks the licence stand-in for the published version; the setting points there first.
    private val container = LicenseStandIn.url.let { licensedContainer() }
    /**
     * Receives what the app prints over the network into a temporary file; its port goes into the
     * printer settings.
     */
    private val printer = TicketPrinterStandIn(File.createTempFile("tickets", ".bin"))

    @After fun stop() = printer.close()

    /** Sells [quantity] of a new product through the app's checkout; returns the product id and the order id. */
    private fun sell(code: String, name: String, price: Double, quantity: Double, cobro: Cobro = Cobro()) = runBlocking {
        val product = (container.productUseCases.addProduct(code, name, price, 10.0, cost = price / 2) as AppResult.Success).data
        // Returns the pair (product id, order id) for the tests to destructure.
        product.id to (container.orderUseCases.createOrder(listOf(CartItem(product, quantity)), cobro = cobro) as AppResult.Success).data
    }

    private fun show(content: @Composable () -> Unit) = rule.setContent { SytaTroTheme { content() } }
    private fun waitFor(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun theDaysOrdersAreListedAndATapOpensTheDetail() {
        val (_, id) = sell("C1", "Café molido", 12.5, 2.0)
        // Held in Compose state, so assigning it recomposes and swaps the history for the detail.
        var opened by mutableStateOf<Long?>(null)
        show {
            // The history's click callback stores the tapped order id, and a non-null id shows
            // that order's detail instead.
            opened?.let { OrderDetailScreen(viewModel { OrderDetailViewModel(container.orderUseCases, container.printerUseCases, it) }, {}, {}) }
                ?: OrderHistoryScreen(viewModel { OrderHistoryViewModel(container.orderUseCases) }, { opened = it }, {})
        }
        waitFor("Orden #$id")
        rule.onNodeWithText("$25.00").assertExists()
        rule.onNodeWithText("Orden #$id").performClick()
        waitFor("Forma de pago")
        // Each line shows code, quantity and unit price: 2 × $12.50.
        rule.onNodeWithText("C1 · 2 × $12.50").assertExists()
        rule.onNodeWithText("Efectivo").assertExists()
    }

    @Test fun thePreviousDayIsEmpty() {
        sell("C1", "Café molido", 12.5, 2.0)
        show { OrderHistoryScreen(viewModel { OrderHistoryViewModel(container.orderUseCases) }, {}, {}) }
        waitFor("$25.00")
        // Stepping back one day leaves the empty-day message and yesterday's date.
        rule.onNodeWithContentDescription("Día anterior").performClick()
        waitFor("No hay órdenes en esta fecha.")
        rule.onNodeWithText(DateUtils.formatDate(LocalDate.now().minusDays(1))).assertExists()
    }

    @Test fun theDetailIsReprintedAndDeletedWithItsStockRestored() {
        // Paying 30 for a $25.00 order gives the $5.00 change asserted below.
        val (productId, id) = sell("C1", "Café molido", 12.5, 2.0, Cobro(pagado = 30.0))
        // Points the printer at the TicketPrinterStandIn's port over the WIFI connection type.
        container.printerUseCases.saveConfig(PrinterConfig(connectionType = PrinterConnectionType.WIFI, host = "127.0.0.1", port = printer.port))
        var deleted = false
        show { OrderDetailScreen(viewModel { OrderDetailViewModel(container.orderUseCases, container.printerUseCases, id) }, { deleted = true }, {}) }
        waitFor("Vuelto")
        rule.onNodeWithText("$5.00").assertExists()
        rule.onNodeWithContentDescription("Imprimir de nuevo").performClick()
        waitFor("Ticket enviado a la impresora.")
        // The received bytes, read as ISO_8859_1, contain this order's number, so the reprint is a
        // ticket for this order.
        assertTrue(String(printer.nextJob()!!, Charsets.ISO_8859_1).contains("Orden #$id"))
        rule.onNodeWithContentDescription("Eliminar orden").performClick()
        rule.onNodeWithText("Eliminar").performClick()
        // waitForIdle inside the condition lets the deletion finish and call back before deleted
        // is checked.
        rule.waitUntil(5_000) { rule.waitForIdle(); deleted }
        // Two of the 10 in stock were sold; deleting the order brings the stock back to 10.
        assertEquals(10.0, runBlocking { container.productUseCases.getProduct(productId)!!.stock }, 0.0)
    }

    @Test fun theDailyReportTotalsByPaymentAndProductAndExportsItsWorkbook() {
        sell("C1", "Café molido", 12.5, 2.0)
        sell("A1", "Azúcar", 7.5, 1.0, Cobro(PaymentMethod.TRANSFER, nombreComprador = "Ana Pérez", ciComprador = "12345678901", referenciaBancaria = "R-1"))
        show { DashboardScreen(viewModel { DashboardViewModel(container.dashboardUseCases) }, {}, {}, {}, 0) {} }
        waitFor("Ventas del día")
        // Cash 12.5 × 2 = 25.00 and transfer 7.50 add up to the day's 32.50.
        listOf("$32.50", "$25.00", "$7.50").forEach { rule.onNodeWithText(it).assertExists() }
        // Rows further down are scrolled to; performScrollToNode fails if no node has the text.
        listOf("Código: C1 · Cantidad vendida: 2", "Ventas: $7.50").forEach { rule.onNode(hasScrollAction()).performScrollToNode(hasText(it)) }
        rule.onNodeWithContentDescription("Exportar a Excel").performClick()
        // The exported name carries today's LocalDate in ISO form.
        waitFor("Exportado a Descargas: SytaTro_resumen_${LocalDate.now()}.xlsx")
    }

    @Test fun theHomeSummarySwitchesBetweenTodayYesterdayAndSevenDays() {
        sell("C1", "Café molido", 12.5, 2.0)
        show { InicioScreen(viewModel { InicioViewModel(container.dashboardUseCases, container.licenseUseCases) }, {}, {}, {}, 0) {} }
        waitFor("Ventas · Hoy")
        waitFor("$25.00")
        rule.onNodeWithText("Ayer").performClick()
        // The only sale is today's, so Ayer shows no sales and its $25.00 disappears.
        waitFor("Sin ventas en este período.")
        rule.onNodeWithText("$25.00").assertDoesNotExist()
        rule.onNodeWithText("7 días").performClick()
        waitFor("Ventas · 7 días")
        // Seven days include today, so the $25.00 comes back.
        waitFor("$25.00")
    }

    @Test fun theUpdateBannerShowsTheNewerVersionAndIsDismissed() {
        show { InicioScreen(viewModel { InicioViewModel(container.dashboardUseCases, container.licenseUseCases) }, {}, {}, {}, 0) {} }
        // No sale is needed: the banner comes from the published version the licence server
        // reports.
        waitFor("Versión 2.11 disponible")
        rule.onNodeWithContentDescription("Ocultar aviso").performClick()
        // Hiding it removes the banner at once, without waiting.
        rule.onNodeWithText("Versión 2.11 disponible").assertDoesNotExist()
    }
}
