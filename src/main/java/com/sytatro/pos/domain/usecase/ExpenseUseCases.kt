/*
 * Validates, saves and deletes expenses through ExpenseRepository, returning AppResult values
 * instead of throwing. Both writes first check the canUseLicense callback. saveExpense rejects a
 * negative id, a future date, an invalid amount and an over-long description before it writes.
 * Repository exceptions become error results, except coroutine cancellation, which is rethrown.
 */
package com.sytatro.pos.domain.usecase

import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.core.util.Importes
import com.sytatro.pos.domain.model.Expense
import com.sytatro.pos.domain.model.ExpenseCategory
import com.sytatro.pos.domain.repository.ExpenseRepository
import java.time.LocalDate
import java.util.concurrent.CancellationException

/**
 * Valida, registra y elimina gastos. Solo opera si la licencia permite usar la app.
 */
class ExpenseUseCases(
    private val repository: ExpenseRepository,
    private val canUseLicense: suspend () -> Boolean,
) {
    fun observeExpenses(date: LocalDate) = repository.observeExpenses(date)

    suspend fun saveExpense(
        id: Long,
        date: LocalDate,
        category: ExpenseCategory,
        amount: Double,
        description: String,
    ): AppResult<Long> {
        if (!canUseLicense()) return denied()
        if (id < 0L) return AppResult.Error("El gasto no es válido.")
        if (date.isAfter(LocalDate.now())) return AppResult.Error("La fecha del gasto no puede ser futura.")
        if (!Importes.esValido(amount, permiteCero = false)) {
            return AppResult.Error("Ingresa un importe mayor que cero, con hasta dos decimales.")
        }
        // La descripción solo se guarda cuando la categoría es OTHER; en el resto
        // se descarta.
        val desc = if (category == ExpenseCategory.OTHER) description.trim() else ""
        // The limit applies after trimming, and only to OTHER, since other categories always yield
        // an empty description.
        if (desc.length > 200) return AppResult.Error("La descripción no puede superar 200 caracteres.")
        return try {
            // The license is checked again right before the write, inside the try, so an exception
            // from this callback becomes an error result.
            if (!canUseLicense()) return denied()
            AppResult.Success(
                repository.saveExpense(
                    Expense(
                        id = id,
                        date = date,
                        category = category,
                        amount = amount,
                        description = desc,
                    ),
                ),
            )
        } catch (cancellation: CancellationException) {
            // Rethrown so that cancelling the coroutine still stops it instead of being reported
            // as a failed save.
            throw cancellation
        } catch (exception: Exception) {
            AppResult.Error(exception.message ?: "No se pudo guardar el gasto.")
        }
    }

    suspend fun deleteExpense(id: Long): AppResult<Unit> {
        if (!canUseLicense()) {
            return AppResult.Error("Comprueba o renueva tu licencia para eliminar gastos.")
        }
        return try {
            // A false return means no row was removed, which is reported as the expense no longer
            // existing.
            if (repository.deleteExpense(id)) AppResult.Success(Unit)
            else AppResult.Error("El gasto ya no existe.")
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            AppResult.Error(exception.message ?: "No se pudo eliminar el gasto.")
        }
    }

    /**
     * Only saveExpense uses this message, because deleteExpense words its denial for deleting.
     */
    private fun denied() = AppResult.Error("Comprueba o renueva tu licencia para registrar gastos.")
}
