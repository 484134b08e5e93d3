/*
 * Walks ExpenseScreen through adding, editing and deleting one expense on the previous day, with
 * ExpenseViewModel over licensedContainer's expenseUseCases. The date is stepped back first, so
 * the saved amount is checked against observeExpenses for yesterday, not today. Row actions are
 * found by content descriptions that carry the category, so each step finds its row by what the
 * previous step saved.
 */
package com.sytatro.pos.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.licensedContainer
import com.sytatro.pos.ui.gastos.ExpenseScreen
import com.sytatro.pos.ui.gastos.ExpenseViewModel
import com.sytatro.pos.ui.theme.SytaTroTheme
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A phone-sized screen: on the default 470 px the snackbar covers the first row's buttons.
@Config(qualifiers = "h720dp")
class ExpenseScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun expenseAddedEditedAndDeletedOnADayAndAnEmptyAmountRefused() {
        val container = licensedContainer()
        val yesterday = LocalDate.now().minusDays(1)
        compose.setContent { SytaTroTheme { ExpenseScreen(ExpenseViewModel(container.expenseUseCases), {}, {}, {}, 0) {} } }
        compose.onNodeWithContentDescription("Día anterior").performClick()
        // One step back must show yesterday's date as DateUtils.formatDate writes it.
        compose.onNodeWithText(DateUtils.formatDate(yesterday)).assertExists()

        compose.onNodeWithContentDescription("Registrar gasto").performClick()
        compose.onNodeWithText("Guardar gasto").performClick()
        // Saving with an empty amount is refused, and the form stays open for the Monto input that
        // follows.
        compose.onNodeWithText("Ingresa un importe válido.").assertExists()
        compose.onNodeWithText("Monto").performTextInput("150.5")
        compose.onNodeWithText("Guardar gasto").performClick()
        waitFor("Gasto guardado.")
        // "150.5" is shown with two decimals as $150.50.
        compose.onAllNodesWithText("$150.50").assertCountEquals(2) // the row and the day's total
        // A single expense is stored under yesterday, with the amount typed.
        assertEquals(150.5, runBlocking { container.expenseUseCases.observeExpenses(yesterday).first() }.single().amount, 0.0)

        // The test never picked Electricidad, so the form saved that category by default; choosing
        // Agua changes it.
        compose.onNodeWithContentDescription("Editar gasto de Electricidad").performClick()
        compose.onNodeWithText("Agua").performClick()
        compose.onNodeWithText("Monto").performTextReplacement("200")
        compose.onNodeWithText("Guardar gasto").performClick()
        // The row's description changing to Agua shows the edit replaced the category on the same
        // row.
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("Editar gasto de Agua")).fetchSemanticsNodes().isNotEmpty() }
        // The amount was replaced, not added to: both the row and the total read $200.00.
        compose.onAllNodesWithText("$200.00").assertCountEquals(2)

        compose.onNodeWithContentDescription("Eliminar gasto de Agua").performClick()
        // Deleting asks for confirmation; once confirmed, the day shows as empty.
        compose.onNodeWithText("Eliminar").performClick()
        waitFor("No hay gastos en esta fecha.")
    }
}
