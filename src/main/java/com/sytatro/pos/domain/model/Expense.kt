package com.sytatro.pos.domain.model

import java.time.LocalDate

/**
 * Un gasto del negocio: un importe único con fecha y categoría.
 */
data class Expense(
    val id: Long = 0,
    val date: LocalDate,
    val category: ExpenseCategory,
    val amount: Double,
    val description: String = "",
)
