/*
 * Shows the expenses of one day at a time and handles the editor and delete dialogs. The day to
 * show comes from combining the current day, the chosen date and a reload counter. The use cases'
 * expense stream for that day becomes screen state. Separate flows hold the editor draft, a
 * one-shot message, the expense awaiting delete confirmation and a deleting flag. saveExpense and
 * confirmDelete run in viewModelScope and report back through those flows, rethrowing cancellation
 * instead of treating it as an error.
 */
package com.sytatro.pos.ui.gastos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.core.util.RelojDelDia
import com.sytatro.pos.domain.model.Expense
import com.sytatro.pos.domain.model.ExpenseCategory
import com.sytatro.pos.domain.usecase.ExpenseUseCases
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Orquesta Gastos con navegación por días; delega en [ExpenseUseCases].
 */
class ExpenseViewModel(
    private val useCases: ExpenseUseCases,
) : ViewModel() {
    /**
     * Null means "follow today", so the view moves on by itself when RelojDelDia reports a new
     * day; a non-null value pins a past day.
     */
    private val selectedDate = MutableStateFlow<LocalDate?>(null)
    /**
     * Its value is never read; bumping it only makes combine emit again, so flatMapLatest
     * resubscribes for the same date.
     */
    private val reload = MutableStateFlow(0)

    private val _editor = MutableStateFlow<ExpenseEditorState?>(null)
    val editor: StateFlow<ExpenseEditorState?> = _editor.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    private val _pendingDelete = MutableStateFlow<Expense?>(null)
    val pendingDelete: StateFlow<Expense?> = _pendingDelete.asStateFlow()

    private val _isDeleting = MutableStateFlow(false)
    val isDeleting: StateFlow<Boolean> = _isDeleting.asStateFlow()

    /**
     * flatMapLatest cancels the previous day's stream whenever the date changes, so late results
     * for an old day never replace the new one. The state stays shared for 5 seconds after the
     * last collector leaves.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val state: StateFlow<ExpenseScreenState> = combine(
        RelojDelDia.flujoDiaActual(), selectedDate, reload,
    ) { today, selected, _ -> selected ?: today }
        .flatMapLatest { date ->
            useCases.observeExpenses(date)
                .map { expenses ->
                    ExpenseScreenState(date, expenses, isLoading = false)
                }
                .onStart {
                    // Every new subscription first emits a loading state for its date, before any
                    // expenses arrive.
                    emit(ExpenseScreenState(date))
                }
                .catch { cause ->
                    if (cause is CancellationException) throw cause
                    // A failure ends the inner stream with an error state for that date; retry()
                    // bumps the counter to subscribe again.
                    emit(
                        ExpenseScreenState(
                            date,
                            isLoading = false,
                            error = "No se pudieron cargar los gastos. Intenta de nuevo.",
                        ),
                    )
                }
        }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            ExpenseScreenState(),
        )

    /**
     * Example: if today is 10 March, choosing 11 March is ignored, 10 March stores null so the
     * view follows today, and 9 March stores that date.
     */
    fun onDateSelected(date: LocalDate) {
        // No navegar al futuro: el día actual es el tope.
        val today = LocalDate.now()
        if (date.isAfter(today)) return
        selectedDate.value = if (date == today) null else date
    }

    fun previousDay() {
        // A null selection stands for today, so stepping back from today lands on yesterday.
        val base = selectedDate.value ?: LocalDate.now()
        onDateSelected(base.minusDays(1))
    }

    fun nextDay() {
        // Stepping forward onto today stores null again, returning to "follow today".
        val base = selectedDate.value ?: LocalDate.now()
        onDateSelected(base.plusDays(1))   // onDateSelected ignora si queda en el futuro
    }

    fun retry() {
        reload.value += 1
    }

    fun dismissMessage() {
        _message.value = null
    }

    fun newExpense() {
        // New drafts default to the day currently being viewed.
        val day = selectedDate.value ?: LocalDate.now()
        _editor.value = ExpenseEditorState(date = day)
    }

    fun editExpense(expense: Expense) {
        // The draft keeps the expense id, which saveExpense passes to the use case along with the
        // edited fields.
        _editor.value = ExpenseEditorState(
            id = expense.id,
            date = expense.date,
            category = expense.category,
            amountText = expense.amount.toString(),
            description = expense.description,
        )
    }

    fun closeEditor() {
        val current = _editor.value
        // Closing is refused while a save runs, so the save result still finds the draft it must
        // clear or mark with an error.
        if (current?.isSaving == true) return
        _editor.value = null
    }

    fun onAmountChange(value: String) = updateEditor { it.copy(amountText = value) }

    fun onDescriptionChange(value: String) =
        updateEditor { it.copy(description = value.take(200)) }

    fun onCategoryChange(value: ExpenseCategory) =
        updateEditor {
            // Picking the same category again keeps the text; any other category clears it.
            it.copy(
                category = value,
                // Cambiar de categoría limpia la descripción.
                description = if (it.category == value) it.description else "",
            )
        }

    /** Re-ancla el borrador a una fecha elegida en el calendario. */
    fun onEditorDateSelected(value: LocalDate) = updateEditor { it.copy(date = value) }

    private fun updateEditor(transform: (ExpenseEditorState) -> ExpenseEditorState) {
        // While saving, every change is dropped and the draft returned unchanged; with no editor
        // open it stays null.
        _editor.update { current -> if (current?.isSaving == true) current else current?.let(transform) }
    }

    fun saveExpense() {
        val current = _editor.value ?: return
        if (current.isSaving) return
        // A null result means the text is not a valid amount; the error goes on the draft and no
        // save starts.
        val amount = Formatters.parsePrice(current.amountText)
        if (amount == null) {
            updateEditor { it.copy(error = "Ingresa un importe válido.") }
            return
        }
        // Set before launching, so a second tap returns at the isSaving check above.
        _editor.value = current.copy(isSaving = true)
        viewModelScope.launch {
            try {
                val result = useCases.saveExpense(
                    current.id, current.date, current.category, amount, current.description,
                )
                // On success the view jumps to the saved expense's day, then the editor closes. On
                // error the pre-save snapshot comes back with isSaving false and the message, so
                // the user can retry.
                when (result) {
                    is AppResult.Success -> {
                        // Ancla la vista al día del gasto guardado.
                        onDateSelected(current.date)
                        _editor.value = null
                        _message.value = "Gasto guardado. Las ganancias se actualizaron."
                    }
                    is AppResult.Error -> _editor.value =
                        current.copy(error = result.message)
                }
            } catch (cause: Exception) {
                // Other exceptions put a generic error on the restored snapshot, leaving the draft
                // editable.
                if (cause is CancellationException) throw cause
                _editor.value = current.copy(
                    error = "No se pudo guardar el gasto. Intenta de nuevo.",
                )
            }
        }
    }

    fun requestDelete(expense: Expense) {
        _pendingDelete.value = expense
    }

    fun cancelDelete() {
        // The dialog cannot be dismissed while its delete is running.
        if (!_isDeleting.value) _pendingDelete.value = null
    }

    fun confirmDelete() {
        if (_isDeleting.value) return
        val expense = _pendingDelete.value ?: return
        // Raised before launching, so repeated confirms return at the first check.
        _isDeleting.value = true
        viewModelScope.launch {
            try {
                when (val result = useCases.deleteExpense(expense.id)) {
                    is AppResult.Success ->
                        _message.value = "Gasto eliminado. Las ganancias se actualizaron."
                    is AppResult.Error ->
                        _message.value = result.message
                }
            } catch (cause: Exception) {
                if (cause is CancellationException) throw cause
                _message.value = "No se pudo eliminar el gasto. Intenta de nuevo."
            } finally {
                // Runs after success, error, exception or cancellation, so the dialog always
                // closes and the flag always resets.
                _pendingDelete.value = null
                _isDeleting.value = false
            }
        }
    }
}
