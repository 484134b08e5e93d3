package com.sytatro.pos.ui.gastos

import com.sytatro.pos.domain.model.ExpenseCategory

import java.time.LocalDate

/**
 * Estado del editor (agregar/editar) de un gasto.
 */
data class ExpenseEditorState(
    val id: Long = 0L,
    val date: LocalDate = LocalDate.now(),
    val category: ExpenseCategory = ExpenseCategory.ELECTRICITY,
    val amountText: String = "",
    val description: String = "",
    val isSaving: Boolean = false,
    val error: String? = null,
)
