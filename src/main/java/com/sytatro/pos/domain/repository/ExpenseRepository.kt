/*
 * Expense storage contract: a per-date expense flow to observe, plus suspending save and delete by
 * id.
 */
package com.sytatro.pos.domain.repository

import com.sytatro.pos.domain.model.Expense
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

interface ExpenseRepository {
    fun observeExpenses(date: LocalDate): Flow<List<Expense>>
    suspend fun saveExpense(expense: Expense): Long
    suspend fun deleteExpense(id: Long): Boolean
}
