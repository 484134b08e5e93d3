package com.sytatro.pos.ui.gastos

import com.sytatro.pos.domain.model.Expense

import java.time.LocalDate

/**
 * Estado propio de la pantalla de Gastos: el día seleccionado, sus
 * gastos, si se están cargando y el error, si lo hubo.
 */
data class ExpenseScreenState(
    val date: LocalDate = LocalDate.now(),
    val expenses: List<Expense> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
