/*
 * Checks checkout, order history, summaries and refusal rules through a licensed container. Its
 * setup stores rice (price 10.0, stock 5, cost 6.0) and beans (price 4.0, stock 10, no cost).
 * Orders are created with createOrder from cart lines and a Cobro. They are read back through
 * getOrderDetail, the dashboard and the order DAO, so each test checks both the stored order and
 * its effect on stock. Every figure below follows from those two products.
 */
package com.sytatro.pos.domain.usecase

import com.sytatro.pos.appContext
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.data.file.ExcelUtils
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.data.local.LicenseSecureStore
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.ExpenseCategory
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.Cobro
import com.sytatro.pos.domain.model.PaymentMethod
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.licensedContainer
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderUseCasesTest {
    private lateinit var app: AppContainer
    private lateinit var rice: Product
    private lateinit var beans: Product
    private val today = LocalDate.now()

    /**
     * Runs before each test, so every test starts on an emptied database with the same two
     * products at full stock.
     */
    @Before
    fun setUp() = runBlocking {
        app = licensedContainer()
        rice = (app.productUseCases.addProduct("A1", "Arroz", 10.0, 5.0, cost = 6.0) as AppResult.Success).data
        beans = (app.productUseCases.addProduct("B1", "Frijol", 4.0, 10.0) as AppResult.Success).data
    }

    /**
     * Every sale passes a cashier name padded with spaces, and the stored name is expected back
     * trimmed.
     */
    private suspend fun sell(vararg lines: Pair<Product, Double>, cobro: Cobro = Cobro()) =
        app.orderUseCases.createOrder(lines.map { CartItem(it.first, it.second) }, " Ana ", cobro)

    /**
     * Reads stock afresh from storage; the Product objects held by the test keep their original
     * stock.
     */
    private suspend fun stockOf(p: Product) = app.productUseCases.getProduct(p.id)!!.stock

    @Test
    fun checkoutStoresOrderItemsAndCostsAndDecrementsStock() = runBlocking {
        // Total 2 × 10.0 + 1 × 4.0 = 24.0; paid 30.0, so change is 6.0. Only rice has a cost, so
        // its line cost is 2 × 6.0 = 12.0 and the beans line has null. Stock drops to 5 − 2 = 3
        // and 10 − 1 = 9.
        val cash = sell(rice to 2.0, beans to 1.0, cobro = Cobro(pagado = 30.0)) as AppResult.Success
        val order = app.orderUseCases.getOrderDetail(cash.data)!!
        assertEquals(24.0, order.total, 0.0)
        assertEquals("Ana", order.cashierName)
        assertEquals(6.0, order.change, 0.0)
        assertEquals(listOf(12.0, null), order.items.map { it.totalCost })
        assertEquals(3.0, stockOf(rice), 0.0)
        assertEquals(9.0, stockOf(beans), 0.0)

        // The transfer is given a paid amount of 0.0, yet the stored amountPaid is the order
        // total, 2 × 4.0 = 8.0.
        val transfer = Cobro(PaymentMethod.TRANSFER, 0.0, "Ana Pérez", "12345678901", "REF-9")
        val id = (sell(beans to 2.0, cobro = transfer) as AppResult.Success).data
        val byTransfer = app.orderUseCases.getOrderDetail(id)!!
        assertEquals(PaymentMethod.TRANSFER, byTransfer.paymentMethod)
        assertEquals(8.0, byTransfer.amountPaid, 0.0)
        assertEquals("REF-9", byTransfer.bankReference)

        // Inserting an existing id replaces the stored row.
        val orderDao = AppDatabase.getInstance(appContext).orderDao()
        // Goes straight to the DAO, bypassing the use cases and their stock handling.
        orderDao.insertOrder(orderDao.getById(id)!!.copy(status = "CANCELLED"))
        assertEquals("CANCELLED", orderDao.getById(id)!!.status)
    }

    @Test
    fun historyOfTheDayTopSellersAndDeleteRestoringStock() = runBlocking {
        val id = (sell(rice to 1.0) as AppResult.Success).data
        sell(beans to 4.0)
        val orders = app.orderUseCases.observeOrdersByDate(today).first()
        assertEquals(2, orders.size)
        // itemCount sums the quantities sold, not the item lines.
        assertEquals(setOf(1, 4), orders.map { it.itemCount }.toSet())
        assertTrue(app.orderUseCases.observeOrdersByDate(today.minusDays(1)).first().isEmpty())
        // Top sellers are ordered by quantity sold: beans with 4 come before rice with 1.
        assertEquals(listOf("Frijol", "Arroz"), app.orderUseCases.observeTopSellersToday().first().map { it.name })

        // Deleting the order returns its unit, so rice goes 5 − 1 + 1 = 5; a second delete finds
        // nothing and is an Error.
        assertTrue(app.orderUseCases.deleteOrder(id) is AppResult.Success)
        assertNull(app.orderUseCases.getOrderDetail(id))
        assertEquals(5.0, stockOf(rice), 0.0)
        assertTrue(app.orderUseCases.deleteOrder(id) is AppResult.Error)
    }

    @Test
    fun dailySummaryAndHomeSummaryByRange() = runBlocking {
        // A cash sale of 20.0 paid exactly and a transfer sale of 4.0, plus a 5.0 expense.
        sell(rice to 2.0, cobro = Cobro(pagado = 20.0))
        sell(beans to 1.0, cobro = Cobro(PaymentMethod.TRANSFER, 0.0, "Ana Pérez", "12345678901", "R1"))
        app.expenseUseCases.saveExpense(0, today, ExpenseCategory.WATER, 5.0, "")

        val day = app.dashboardUseCases.getDailySummary(today)
        assertEquals(2, day.orderCount)
        // The gross 24.0 splits by payment method into 20.0 cash and 4.0 transfer.
        assertEquals(24.0, day.grossRevenue, 0.0)
        assertEquals(20.0, day.cashRevenue, 0.0)
        assertEquals(4.0, day.transferRevenue, 0.0)
        assertEquals(listOf("Arroz", "Frijol"), day.products.map { it.productName })
        assertNull(day.netProfit) // the beans carry no cost
        assertEquals(5.0, day.expenseTotal, 0.0)
        // The first sheet pairs a label in column 0 with a value in column 1. Numeric cells print
        // as 24.0, the product row carries the code A1, and a row without a second cell maps to
        // null.
        val sheet = XSSFWorkbook(ExcelUtils.writeSummaryWorkbook(day, "hoy").inputStream()).getSheetAt(0)
        val figures = sheet.associate { row -> row.getCell(0).stringCellValue to row.getCell(1)?.toString() }
        assertEquals("A1", figures["Arroz"])
        assertEquals("24.0", figures["Ventas"])
        assertEquals("4.0", figures["Por transferencia"])

        // HOY gives 24 series points, SIETE_DIAS gives 7 ending with today's 24.0, and AYER sees
        // none of today's orders.
        val hoy = app.dashboardUseCases.observeResumenInicio(RangoResumen.HOY, today).first()
        assertEquals(24.0, hoy.total, 0.0)
        assertEquals(2, hoy.ordenes)
        assertEquals(24, hoy.serie.size)
        assertEquals(0, app.dashboardUseCases.observeResumenInicio(RangoResumen.AYER, today).first().ordenes)
        val semana = app.dashboardUseCases.observeResumenInicio(RangoResumen.SIETE_DIAS, today).first()
        assertEquals(7, semana.serie.size)
        assertEquals(24.0, semana.serie.last().valor, 0.0)
    }

    @Test
    fun checkoutRulesRefuseBadCarts() = runBlocking {
        assertEquals(AppResult.Error("El carrito está vacío."), app.orderUseCases.createOrder(emptyList()))
        // Rice 6 exceeds stock 5.
        assertTrue((sell(rice to 6.0) as AppResult.Error).message.startsWith("Stock insuficiente"))
        // Lines of one product are checked together against its stock.
        assertEquals(AppResult.Error("Stock insuficiente para Arroz."), sell(rice to 3.0, rice to 3.0))
        // A cash payment of 5.0 is below the 10.0 total.
        assertEquals(
            AppResult.Error("El importe recibido es menor que el total."),
            sell(rice to 1.0, cobro = Cobro(pagado = 5.0)),
        )
        // A cart line whose product was deleted after it was added.
        app.productUseCases.deleteProduct(beans.id)
        // The test still holds the deleted beans object; checkout looks the product up again and
        // refuses it.
        assertEquals(AppResult.Error("El producto ya no está disponible."), sell(beans to 1.0))
        // No refused checkout changed stock, so rice is still 5.
        assertEquals(5.0, stockOf(rice), 0.0)
    }

    @Test
    fun checkoutIsRefusedWithoutLicence() = runBlocking {
        // Only a container built after NotActivated is written sees the gate; its error begins
        // with No se puede cobrar.
        LicenseSecureStore(appContext).write(LicenseState.NotActivated)
        val unlicensed = AppContainer(appContext)
        val result = unlicensed.orderUseCases.createOrder(listOf(CartItem(rice, 1.0)))
        assertTrue((result as AppResult.Error).message.startsWith("No se puede cobrar"))
    }
}
