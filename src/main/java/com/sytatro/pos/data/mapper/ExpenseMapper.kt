package com.sytatro.pos.data.mapper

import com.sytatro.pos.data.local.entity.ExpenseEntity
import com.sytatro.pos.domain.model.Expense
import com.sytatro.pos.domain.model.ExpenseCategory
import java.time.LocalDate

// Conversion entre capas: el domain jamas conoce
// la forma de Room. LocalDate se serializa como texto ISO y el enum,
// por su nombre.
fun ExpenseEntity.toDomain() = Expense(
    id = id,
    date = LocalDate.parse(date),
    category = ExpenseCategory.valueOf(category),
    amount = amount,
    description = description
)

fun Expense.toEntity() = ExpenseEntity(
    id = id,
    date = date.toString(),
    category = category.name,
    amount = amount,
    description = description
)
