/*
 * Shows one day's expenses and lets the user move between days, add or edit an expense in a
 * full-screen editor, and delete one after confirming. ExpenseScreen holds almost no state of its
 * own. It collects the view model's flows for the day list, the open editor, the pending delete,
 * the delete progress and one-shot messages, and sends every user action back as a view model
 * call. Only the two date-picker flags are local. ExpenseRow draws each list entry, and
 * ExpenseEditor is a stateless form whose edits all go through its callbacks.
 */
package com.sytatro.pos.ui.gastos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.core.util.Importes
import com.sytatro.pos.domain.model.Expense
import com.sytatro.pos.domain.model.ExpenseCategory
import com.sytatro.pos.ui.components.ConfirmDialog
import com.sytatro.pos.ui.components.DayPickerDialog
import com.sytatro.pos.ui.components.EmptyState
import com.sytatro.pos.ui.components.FullScreenLoading
import com.sytatro.pos.ui.components.SytaTroPrimaryButton
import com.sytatro.pos.ui.components.SytaTroTopBar
import com.sytatro.pos.ui.navigation.AccionAvisos
import com.sytatro.pos.ui.navigation.AccionConfiguracion
import java.time.LocalDate

/** Pantalla de gastos por día. */
@Composable
fun ExpenseScreen(
    viewModel: ExpenseViewModel,
    onOpenDrawer: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAvisos: () -> Unit,
    avisosCount: Int,
    bottomBar: @Composable () -> Unit
) {
    // Drives the day header and the body below it: the selected date, loading, error and the
    // expense list.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // A non-null editor state means the editor dialog is open. When the view model sets it back to
    // null, both the editor and its date picker leave composition.
    val editor by viewModel.editor.collectAsStateWithLifecycle()
    val deleteTarget by viewModel.pendingDelete.collectAsStateWithLifecycle()
    val isDeleting by viewModel.isDeleting.collectAsStateWithLifecycle()
    val message by viewModel.message.collectAsStateWithLifecycle()
    val snackbarHost = remember { SnackbarHostState() }
    // These flags are kept with remember rather than in the view model, so they are lost whenever
    // this composable leaves composition.
    var showDatePicker by remember { mutableStateOf(false) }
    // This flag is only read while an editor is open; see the editor date-picker block below.
    var showEditorDatePicker by remember { mutableStateOf(false) }

    // The effect is keyed on the message, so every new non-null text starts it. showSnackbar
    // suspends until the snackbar is dismissed or times out, and only then is the message cleared.
    // If another message arrives first, this coroutine is cancelled and the earlier dismissMessage
    // call never runs.
    LaunchedEffect(message) {
        message?.let {
            snackbarHost.showSnackbar(it)
            viewModel.dismissMessage()
        }
    }

    Scaffold(
        topBar = {
            SytaTroTopBar(
                title = "Gastos",
                onNavigationClick = onOpenDrawer,
                actions = {
                    AccionAvisos(avisosCount, onOpenAvisos)
                    AccionConfiguracion(onOpenSettings)
                }
            )
        },
        bottomBar = bottomBar,
        snackbarHost = { SnackbarHost(snackbarHost) },
        floatingActionButton = {
            FloatingActionButton(onClick = viewModel::newExpense) {
                Icon(Icons.Default.Add, contentDescription = "Registrar gasto")
            }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The previous day is always reachable. Only moving forward is limited.
                IconButton(onClick = viewModel::previousDay) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Día anterior")
                }
                // Tapping the formatted date opens the screen-level picker instead of the
                // editor's.
                TextButton(onClick = { showDatePicker = true }) {
                    Text(DateUtils.formatDate(state.date), style = MaterialTheme.typography.titleMedium)
                }
                // Stepping forward is allowed only while the date is before today. If the screen
                // shows today, the arrow is disabled. If it shows yesterday, one tap reaches today
                // and then disables it.
                IconButton(
                    onClick = viewModel::nextDay,
                    enabled = state.date.isBefore(LocalDate.now())
                ) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Día siguiente")
                }
            }
            when {
                // Branch order sets priority: loading hides any error, an error hides the list,
                // and the empty state shows only after a successful load with no items.
                state.isLoading -> FullScreenLoading()
                state.error != null -> Column(modifier = Modifier.padding(16.dp)) {
                    // The elvis fallback only satisfies the type checker, because this branch is
                    // reached only when error is non-null.
                    Text(state.error ?: "", color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = viewModel::retry) { Text("Reintentar") }
                }
                state.expenses.isEmpty() -> EmptyState(
                    title = "No hay gastos en esta fecha. Usa + para registrar uno.",
                    icon = Icons.Default.Receipt
                )
                else -> {
                    // A single lazy list holds a total card, one row per expense and a bottom
                    // spacer.
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        item {
                            Card(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                                Column(modifier = Modifier.padding(16.dp)) {
                                    Text("Total de gastos", style = MaterialTheme.typography.bodyMedium)
                                    // The amounts are summed on each recomposition of this item
                                    // and rounded with Importes.redondear before formatting. This
                                    // keeps the total consistent with how amounts are rounded
                                    // elsewhere through that helper.
                                    Text(
                                        Formatters.formatMoney(Importes.redondear(state.expenses.sumOf { it.amount })),
                                        style = MaterialTheme.typography.headlineSmall,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Text(
                                        "Se restan de la ganancia de esta fecha.",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                        }
                        // Keying by id keeps row identity stable when the list reloads. Ids must
                        // be unique within one day's list, because LazyColumn rejects duplicate
                        // keys.
                        items(state.expenses, key = { it.id }) { expense ->
                            ExpenseRow(
                                expense = expense,
                                onEdit = { viewModel.editExpense(expense) },
                                onDelete = { viewModel.requestDelete(expense) },
                                enabled = !isDeleting
                            )
                            HorizontalDivider()
                        }
                        item {
                            // Extra space at the end lets the last row scroll clear of the
                            // floating add button.
                            Spacer(modifier = Modifier.height(80.dp))
                        }
                    }
                }
            }
        }
    }
    // The editor is composed after the Scaffold so it draws over the screen. The lambda's state
    // here is the editor state, not the screen state.
    editor?.let { state ->
        ExpenseEditor(
            state = state,
            onCategoryChange = viewModel::onCategoryChange,
            onAmountChange = viewModel::onAmountChange,
            onDescriptionChange = viewModel::onDescriptionChange,
            onDateClick = { showEditorDatePicker = true },
            onSave = viewModel::saveExpense,
            onDismiss = viewModel::closeEditor
        )
    }
    // The chosen date goes to the view model, which owns the screen date. Closing the picker only
    // resets the local flag.
    if (showDatePicker) {
        DayPickerDialog(
            date = state.date,
            onDateSelected = viewModel::onDateSelected,
            onDismiss = { showDatePicker = false }
        )
    }
    // The editor's picker starts at the editor's own date and reports through
    // onEditorDateSelected. Picking a date here changes only the expense being edited, not the day
    // on screen.
    editor?.let { state ->
        if (showEditorDatePicker) {
            DayPickerDialog(
                date = state.date,
                onDateSelected = viewModel::onEditorDateSelected,
                onDismiss = { showEditorDatePicker = false }
            )
        }
    }
    // The dialog stays up until the view model clears pendingDelete. While the delete runs, the
    // confirm label changes to show progress.
    deleteTarget?.let { expense ->
        ConfirmDialog(
            title = "Eliminar gasto",
            message = "¿Eliminar ${expense.category.label} por ${Formatters.formatMoney(expense.amount)}? Se recalculará la ganancia de ${DateUtils.formatDate(expense.date)}.",
            confirmText = if (isDeleting) "Eliminando…" else "Eliminar",
            destructive = true,
            onConfirm = viewModel::confirmDelete,
            onDismiss = viewModel::cancelDelete
        )
    }
}

/**
 * Draws one expense with its category, an optional description and its amount, followed by edit
 * and delete buttons.
 */
@Composable
private fun ExpenseRow(
    expense: Expense,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    enabled: Boolean
) {
    // Padding is set only at the start, top and bottom. The trailing icon buttons supply the
    // spacing on the end side.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted text column takes all the width the two buttons leave, which pushes the
        // buttons to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(expense.category.label, style = MaterialTheme.typography.titleMedium)
            // A blank or whitespace-only description adds no line, so rows without one stay
            // shorter.
            if (expense.description.isNotBlank()) {
                Text(
                    expense.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Text(Formatters.formatMoney(expense.amount), fontWeight = FontWeight.Bold)
        }
        IconButton(onClick = onEdit, enabled = enabled) {
            Icon(Icons.Default.Edit, "Editar gasto de ${expense.category.label}")
        }
        IconButton(onClick = onDelete, enabled = enabled) {
            Icon(Icons.Default.Delete, "Eliminar gasto de ${expense.category.label}")
        }
    }
}

/**
 * Full-screen form for creating or editing one expense. It keeps no state; it renders the given
 * ExpenseEditorState and reports each change, save or dismiss through the callbacks. While
 * isSaving is true, every input and every way of closing is disabled.
 */
@Composable
fun ExpenseEditor(
    state: ExpenseEditorState,
    onCategoryChange: (ExpenseCategory) -> Unit,
    onAmountChange: (String) -> Unit,
    onDescriptionChange: (String) -> Unit,
    onDateClick: () -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit
) {
    // Back presses and outside taps are ignored while saving, so the form cannot close in the
    // middle of a save.
    Dialog(
        onDismissRequest = { if (!state.isSaving) onDismiss() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier.fillMaxSize().safeDrawingPadding().imePadding()
            ) {
                // An id of 0L marks a new expense, so the title reads as registering rather than
                // editing.
                SytaTroTopBar(
                    title = if (state.id == 0L) "Registrar gasto" else "Editar gasto",
                    onBack = { if (!state.isSaving) onDismiss() }
                )
                // The weighted, scrollable middle section sits between the top bar and the save
                // button, so both stay fixed while the fields scroll.
                Column(
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    TextButton(onClick = onDateClick, enabled = !state.isSaving) {
                        Text("Fecha: ${DateUtils.formatDate(state.date)}")
                    }
                    Text("Categoría", style = MaterialTheme.typography.titleMedium)
                    // Categories are laid out two per row in enum order. With five categories, the
                    // rows would hold 2, 2 and 1 chips.
                    ExpenseCategory.entries.chunked(2).forEach { row ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            row.forEach { category ->
                                FilterChip(
                                    selected = state.category == category,
                                    onClick = { onCategoryChange(category) },
                                    label = { Text(category.label) },
                                    modifier = Modifier.weight(1f),
                                    enabled = !state.isSaving
                                )
                            }
                            // A lone chip in the last row is paired with an equal-weight spacer,
                            // so it stays half-width like the others.
                            if (row.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                    // The amount is kept as raw text, and parsing is left to the view model. The
                    // keyboard action is Next only when a description field follows.
                    OutlinedTextField(
                        value = state.amountText,
                        onValueChange = onAmountChange,
                        label = { Text("Monto") },
                        supportingText = { Text("Ej. 150.00") },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Decimal,
                            imeAction = if (state.category == ExpenseCategory.OTHER) ImeAction.Next else ImeAction.Done
                        ),
                        singleLine = true,
                        enabled = !state.isSaving,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Only the OTHER category shows the description field. For other categories it
                    // is hidden, but state.description is not cleared here.
                    if (state.category == ExpenseCategory.OTHER) {
                        OutlinedTextField(
                            value = state.description,
                            onValueChange = onDescriptionChange,
                            label = { Text("Descripción") },
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Sentences,
                                imeAction = ImeAction.Done
                            ),
                            supportingText = { Text("${state.description.length}/200 caracteres") },
                            maxLines = 4,
                            minLines = 2,
                            enabled = !state.isSaving,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    state.error?.let {
                        Text(it, color = MaterialTheme.colorScheme.error)
                    }
                }
                // The save button sits outside the scrolling section, so it stays visible even
                // when the keyboard is open and the fields overflow.
                SytaTroPrimaryButton(
                    text = if (state.isSaving) "Guardando…" else "Guardar gasto",
                    onClick = onSave,
                    enabled = !state.isSaving,
                    modifier = Modifier.fillMaxWidth().padding(16.dp)
                )
            }
        }
    }
}
