/*
 * Checks expense bookkeeping and the backup cycle through licensed containers, each test starting
 * on an emptied database. Expenses are saved with id 0 to create one and with an existing id to
 * edit it. They are listed per day and refused by amount, date or licence rules. The backup test
 * fills products, an order and an expense, then writes a backup and empties those tables. It
 * previews the file, restores it and checks the restored figures.
 */
package com.sytatro.pos.domain.usecase

import com.sytatro.pos.appContext
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.data.local.LicenseSecureStore
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.ExpenseCategory
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.licensedContainer
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpenseAndBackupTest {
    private val today = LocalDate.now()

    @Test
    fun expensesOfADayAreAddedEditedAndDeleted() = runBlocking {
        val expenses = licensedContainer().expenseUseCases
        // Id 0 creates a new expense; the returned id is then passed back to edit that same row.
        val id = (expenses.saveExpense(0, today, ExpenseCategory.OTHER, 12.5, " Bolsas ") as AppResult.Success).data
        expenses.saveExpense(id, today, ExpenseCategory.WATER, 20.0, "ignored")
        val stored = expenses.observeExpenses(today).first().single()
        assertEquals(ExpenseCategory.WATER to 20.0, stored.category to stored.amount)
        // After the edit to WATER, the description is expected to be stored empty rather than as
        // the text passed in.
        assertEquals("", stored.description)
        // Expenses are listed per date, so yesterday's list stays empty.
        assertTrue(expenses.observeExpenses(today.minusDays(1)).first().isEmpty())

        assertTrue(expenses.deleteExpense(id) is AppResult.Success)
        assertTrue(expenses.observeExpenses(today).first().isEmpty())
        // Deleting an id that no longer exists is an Error, not a silent Success.
        assertTrue(expenses.deleteExpense(id) is AppResult.Error)
    }

    @Test
    fun expenseRulesAndTheLicenceGate() = runBlocking {
        val expenses = licensedContainer().expenseUseCases
        // Zero, negative and three-decimal amounts such as 1.234 are all refused.
        for (amount in listOf(0.0, -3.0, 1.234)) {
            assertTrue(expenses.saveExpense(0, today, ExpenseCategory.WATER, amount, "") is AppResult.Error)
        }
        assertEquals(
            AppResult.Error("La fecha del gasto no puede ser futura."),
            expenses.saveExpense(0, today.plusDays(1), ExpenseCategory.WATER, 1.0, ""),
        )
        // Writing NotActivated only affects containers built afterwards, so a new container is
        // needed to meet the gate; its message names the licence rather than the amount.
        LicenseSecureStore(appContext).write(LicenseState.NotActivated)
        val unlicensed = AppContainer(appContext).expenseUseCases
        assertEquals(
            AppResult.Error("Comprueba o renueva tu licencia para registrar gastos."),
            unlicensed.saveExpense(0, today, ExpenseCategory.WATER, 1.0, ""),
        )
    }

    @Test
    fun backupIsCreatedPreviewedAndRestoredIntoAnEmptiedDatabase() = runBlocking {
        val app = licensedContainer()
        // A fresh database with no backup yet counts as overdue, and creating a backup clears
        // that.
        assertTrue(app.backupUseCases.backupIsOverdue())
        val rice = (app.productUseCases.addProduct("A1", "Arroz", 10.0, 5.0, cost = 6.0) as AppResult.Success).data
        // Selling 2 of the 5 rice leaves stock 3 and an order total of 2 × 10.0 = 20.0, the
        // figures checked after the restore.
        val orderId = (app.orderUseCases.createOrder(listOf(CartItem(rice, 2.0))) as AppResult.Success).data
        app.expenseUseCases.saveExpense(0, today, ExpenseCategory.WATER, 7.0, "")

        // Yields the backup file URI and a summary counting one product, one order and one
        // expense.
        val (uri, summary) = (app.backupUseCases.createBackup() as AppResult.Success).data
        assertEquals(Triple(1, 1, 1), Triple(summary.products, summary.orders, summary.expenses))
        assertFalse(app.backupUseCases.backupIsOverdue())

        // Deleting the order first returns its 2 units, so the stock of 3 checked later can only
        // come from the backup.
        app.orderUseCases.deleteOrder(orderId)
        app.productUseCases.deleteAllProducts()
        app.expenseUseCases.deleteExpense(app.expenseUseCases.observeExpenses(today).first().single().id)

        val preview = (app.backupUseCases.previewBackup(uri) as AppResult.Success).data
        assertEquals(listOf("Arroz"), preview.products.map { it.name })
        // Restore takes the parsed preview, not the URI, so what was previewed is exactly what
        // gets written back.
        assertTrue(app.backupUseCases.restoreBackup(preview) is AppResult.Success)
        val restored = app.orderUseCases.getOrderDetail(orderId)!!
        assertEquals(20.0, restored.total, 0.0)
        assertEquals(3.0, app.productUseCases.getProduct(rice.id)!!.stock, 0.0)
        assertEquals(7.0, app.expenseUseCases.observeExpenses(today).first().single().amount, 0.0)
    }
}
