package com.sytatro.pos.ui.gastos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.sytatro.pos.domain.model.Expense

import kotlin.jvm.functions.Function4

/**
 * Contenido de cada fila de la lista de gastos: la fila con sus acciones
 * de editar y borrar, seguida de un divisor.
 */
class ExpenseItemContent(
    private val items: List<Expense>,
    private val viewModel: ExpenseViewModel,
    private val deleting: State<Boolean>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // The caller may not say whether scope or index changed, so the composer is asked here.
        if (((changed.and(14))) == 0) {
            dirty = dirty.or((if (composer.changed(scope)) 4 else 2))
        }
        if (((changed) and 112) == 0) {
            dirty = dirty.or((if ((composer.changed(index))) 32 else 16))
        }
        if (((dirty) and 731) == 146 && (composer.skipping)) {
            composer.skipToGroupEnd()
            return
        }
        if ((isTraceInProgress())) {
            traceEventStart(-632812321, dirty, -1, ("androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"))
        }
        // index must fall within items, or this throws before any group is opened.
        val expense = this.items[index]
        // Every start here needs its matching end, or the composer's group structure breaks.
        composer.startReplaceableGroup(914879352)
        sourceInformation(composer, "C*150@7370L34,151@7445L36,150@7341L162,152@7528L19:ExpenseScreen.kt#ct9xrn")
        composer.startReplaceableGroup(-1633490746)
        sourceInformation(composer, "CC(remember):ExpenseScreen.kt#9igjgp")
        // Builds a new edit lambda only when viewModel or expense is a different instance, so the
        // row keeps the same callback otherwise.
        var invalid: Boolean = composer.changedInstance(viewModel) or composer.changedInstance(expense)
        var it2: Any? = composer.rememberedValue()
        if (invalid || (it2 == Composer.Empty)) {
            val it: () -> Unit = { viewModel.editExpense(expense) }
            it2 = it
            composer.updateRememberedValue(it2)
        }
        // The cast holds because only this lambda is stored in this remembered slot.
        val onEdit = it2 as () -> Unit
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(-1633490746)
        sourceInformation(composer, "CC(remember):ExpenseScreen.kt#9igjgp")
        invalid = composer.changedInstance(viewModel) or composer.changedInstance(expense)
        var it3: Any? = composer.rememberedValue()
        if (invalid || (it3 == Composer.Empty)) {
            val it: () -> Unit = { viewModel.requestDelete(expense) }
            it3 = it
            composer.updateRememberedValue(it3)
        }
        val onDelete = it3 as () -> Unit
        composer.endReplaceableGroup()
        // deleting.value is read here, so rows recompose when it changes; each row gets its
        // negation.
        ExpenseRow(expense, onEdit, onDelete, !this@ExpenseItemContent.deleting.value, composer, 0)
        HorizontalDivider(null, 0.0f, 0L, composer, 0, 7)
        composer.endReplaceableGroup()
        if ((isTraceInProgress())) {
            traceEventEnd()
        }
    }
}
