/*
 * Serves expenses to the domain layer from the Room DAO. Reads look up rows by the day's ISO date
 * string and map each row to a domain Expense. Writes convert the expense back to an entity and
 * choose insert or update from its id.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.data.local.dao.ExpenseDao
import com.sytatro.pos.data.mapper.toDomain
import com.sytatro.pos.data.mapper.toEntity
import com.sytatro.pos.domain.model.Expense
import com.sytatro.pos.domain.repository.ExpenseRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Implementación de [ExpenseRepository] vía Room. Los gastos se guardan por su fecha ISO.
 */
class ExpenseRepositoryImpl(
    private val dao: ExpenseDao,
) : ExpenseRepository {

    override fun observeExpenses(date: LocalDate): Flow<List<Expense>> =
        dao.observeByDate(date.toString()).map { rows -> rows.map { it.toDomain() } }

    /** Id 0 is a new expense and gets the generated id; any other id is updated in place. */
    override suspend fun saveExpense(expense: Expense): Long {
        val entity = expense.toEntity()
        if (entity.id == 0L) return dao.insertExpense(entity)
        dao.updateExpense(entity)
        return entity.id
    }

    /**
     * Reports true only if the DAO deleted at least one row, so an unknown id gives false.
     */
    override suspend fun deleteExpense(id: Long): Boolean = dao.deleteExpense(id) > 0
}
