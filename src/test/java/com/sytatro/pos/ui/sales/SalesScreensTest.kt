/*
 * Tests the sales screen and the cart and checkout screen against one SalesViewModel built from a
 * licensed AppContainer. Products and cart lines are arranged through the container's use cases
 * and CartRepository, and the screens are driven by texts, content descriptions and text fields.
 * Outcomes are read back from the cart flow, today's orders, the stored stock or the bytes a local
 * TicketPrinterStandIn received. @Config fixes the screen at 411 by 891 dp, and until idles the
 * main looper on every poll so work the view model posts back runs.
 */
package com.sytatro.pos.ui.sales

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.PaymentMethod
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterConnectionType
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.licensedContainer
import com.sytatro.pos.ui.theme.SytaTroTheme
import java.io.File
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.printer.TicketPrinterStandIn

/** Sales, cart and checkout, behind the licence gate, on the view model as the navigation builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SalesScreensTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * JUnit makes a new instance per test, so each test gets its own container and view model.
     */
    private val app = licensedContainer()
    private val vm = SalesViewModel(app.productUseCases, app.orderUseCases, app.printerUseCases, app.cartRepository)

    /**
     * The cast fails the test unless addProduct succeeds; stock defaults to 5.0 units.
     */
    private fun product(code: String, name: String, price: Double, stock: Double = 5.0): Product =
        runBlocking { (app.productUseCases.addProduct(code, name, price, stock, null) as AppResult.Success).data }
    /**
     * Sets each line's quantity directly instead of tapping through the screen.
     */
    private fun inCart(vararg lines: Pair<Product, Double>) = runBlocking { lines.forEach { (p, q) -> app.cartRepository.setQuantity(p.id, q) } }
    /**
     * The cart's current emission as (code, quantity) pairs in the flow's order, which the
     * index-based tests rely on.
     */
    private fun cart() = runBlocking { app.cartRepository.observeCart().first() }.map { it.product.code to it.quantity }
    private fun orders() = runBlocking { app.orderUseCases.observeOrdersByDate(LocalDate.now()).first() }

    private fun showSales() = compose.setContent {
        SytaTroTheme { SalesScreen(vm, onOpenCart = {}, cartCount = 0, onOpenMenu = {}, onOpenSettings = {}, onOpenNotices = {}) {} }
    }
    private var finalized = false
    private fun showCart() {
        compose.setContent { SytaTroTheme { CartScreen(vm, onFinalized = { finalized = true }, onBack = {}) } }
        // Every cart test starts only once the checkout button is shown.
        waitFor("Finalizar venta")
    }
    /** Also runs what the view model posted back to the main thread, which Compose alone leaves while idle. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    private fun waitFor(text: String) = until { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Matches a text field whose text contains label, which picks one field among the several on
     * the checkout screen.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextInput(text)

    @Test fun searchAProductAndAddItToTheCart() {
        product("C1", "Café molido", 12.5)
        product("A1", "Azúcar", 7.5)
        showSales()
        // Lowercase café still finds Café molido, while Azúcar is filtered out.
        compose.onNode(hasSetTextAction()).performTextInput("café")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) // the search waits 200 ms for typing to stop
        waitFor("Café molido")
        compose.onNodeWithText("Azúcar").assertDoesNotExist()
        compose.onNodeWithText("Café molido").performClick()
        waitFor("\"Café molido\" agregado al carrito.")
        until { cart() == listOf("C1" to 1.0) }
    }

    @Test fun aSecondTapOnVentasCountsWhatTheCartHoldsUpToTheStock() {
        product("C1", "Café molido", 12.5)
        product("L1", "Leche", 3.0, stock = 1.5)
        showSales()
        fun tap(query: String, name: String) {
            compose.onNode(hasSetTextAction()).performTextInput(query)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            until { compose.onAllNodes(hasText(name)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText(name)).performClick()
        }
        tap("caf", "Café molido")
        until { cart() == listOf("C1" to 1.0) }
        tap("caf", "Café molido")
        // A second tap on the same product raises it from 1.0 to 2.0.
        until { cart() == listOf("C1" to 2.0) }
        tap("lec", "Leche")
        until { ("L1" to 1.0) in cart() }
        tap("lec", "Leche")
        // With stock 1.5, the second tap brings Leche to 1.5 rather than 2.0, and the third is
        // refused with a message while the cart stays as it is.
        until { ("L1" to 1.5) in cart() }
        tap("lec", "Leche")
        waitFor("No hay más stock disponible de \"Leche\".")
        assertEquals(listOf("C1" to 2.0, "L1" to 1.5), cart())
    }

    @Test fun todaysTopSellersAreListed() {
        val pan = product("P1", "Pan", 2.0)
        product("S1", "Sal", 1.0)
        // Two units of Pan sold today make it the only top seller; Sal has no sales.
        runBlocking { app.orderUseCases.createOrder(listOf(CartItem(pan, 2.0))) }
        showSales()
        waitFor("Más vendidos hoy")
        compose.onNodeWithText("Pan").performClick()
        compose.onNodeWithText("Sal").assertDoesNotExist()
        until { cart() == listOf("P1" to 1.0) }
    }

    @Test fun changeAQuantityAndRemoveALine() {
        inCart(product("C1", "Café molido", 12.5) to 1.0, product("A1", "Azúcar", 7.5) to 1.0)
        showCart()
        // Index 0 is the button of the first cart line, Café molido; Quitar at index 1 then
        // removes Azúcar.
        compose.onAllNodesWithContentDescription("Aumentar")[0].performClick()
        until { cart().first() == ("C1" to 2.0) }
        compose.onAllNodesWithContentDescription("Quitar")[1].performClick()
        until { cart() == listOf("C1" to 2.0) }
    }

    @Test fun payCashWithTheCashCounterAndSeeTheChange() {
        // 2 units at 7,500 make a 15,000 total.
        inCart(product("B1", "Bolsa de arroz", 7_500.0) to 2.0)
        showCart()
        compose.onNodeWithContentDescription("Contador de efectivo").performClick()
        compose.onAllNodesWithContentDescription("Agregar un billete")[0].performClick() // 20000
        compose.onNodeWithText("Usar $20,000.00").performClick()
        compose.onNode(hasSetTextAction() and hasText("20000")).assertExists()
        compose.onNodeWithText("Vuelto").assertExists()
        // Change is 20,000 received minus the 15,000 total, shown as $5,000.00.
        compose.onNodeWithText("$5,000.00").assertExists()
    }

    @Test fun payByTransferWithAReference() {
        inCart(product("C1", "Café molido", 12.5) to 1.0)
        showCart()
        compose.onNodeWithText("Transferencia").performClick()
        type("Nombre y apellidos del comprador", "Ana Pérez")
        type("Carné de identidad", "85010112345")
        // Typed in lowercase; the stored reference is expected in uppercase, TR-123.
        type("Número de referencia", "tr-123")
        compose.onNodeWithText("Finalizar venta").performClick()
        waitFor("¡Venta finalizada!")
        // finalizedOrderId is set once the sale finishes; !! fails the test if it is not.
        val order = runBlocking { app.orderUseCases.getOrderDetail(vm.finalizedOrderId.value!!) }!!
        assertEquals(listOf(PaymentMethod.TRANSFER, "Ana Pérez", "85010112345", "TR-123"),
            listOf(order.paymentMethod, order.buyerName, order.buyerId, order.bankReference))
    }

    @Test fun finalizeASaleAndPrintItsTicket() = TicketPrinterStandIn(File.createTempFile("tickets", ".bin")).use { printer ->
        app.printerUseCases.saveConfig(PrinterConfig(connectionType = PrinterConnectionType.WIFI, host = "127.0.0.1", port = printer.port))
        val cafe = product("C1", "Café molido", 12.5)
        inCart(cafe to 2.0)
        showCart()
        compose.onNodeWithText("Finalizar venta").performClick()
        waitFor("¡Venta finalizada!")
        assertEquals(emptyList<Any>(), cart())
        // Selling 2 of the 5 in stock leaves 3.0.
        assertEquals(3.0, runBlocking { app.productUseCases.getProduct(cafe.id) }!!.stock, 0.0)
        compose.onNodeWithText("Imprimir ticket").performClick()
        until { finalized } // printed, so the sale closes
        // ISO-8859-1 maps each byte to one character, so any received bytes decode; the checks use
        // only ASCII parts, such as molido and the 25.00 total of 2 × 12.50.
        val ticket = String(printer.nextJob()!!, Charsets.ISO_8859_1)
        assertTrue(ticket, "molido" in ticket && "TOTAL" in ticket && "\$25.00" in ticket)
    }

    @Test fun aPaidAmountShortOfTheTotalIsRefused() {
        inCart(product("C1", "Café molido", 12.5) to 2.0)
        showCart()
        // 20 received is below the 25.00 total for two units.
        type("Importe recibido", "20")
        compose.onNodeWithText("Finalizar venta").performClick()
        waitFor("El importe recibido es menor que el total.")
        assertEquals(listOf("C1" to 2.0), cart())
        // Neither the cart nor today's orders change after the refusal.
        assertEquals(emptyList<Any>(), orders())
    }
}
