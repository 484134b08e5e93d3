/*
 * Renders the create-or-edit product form from a single view model state and sends every field
 * edit, save and delete action back to that view model. Navigation is driven by state: once the
 * view model marks the product saved or deleted, the screen calls onDone. Deleting takes two
 * steps. The top-bar icon calls requestDelete, and the confirm dialog appears while
 * state.showDeleteConfirm is true, then calls confirmDelete or cancelDelete.
 */
package com.sytatro.pos.ui.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.ui.components.ConfirmDialog
import com.sytatro.pos.ui.components.FullScreenLoading
import com.sytatro.pos.ui.components.SytaTroPrimaryButton
import com.sytatro.pos.ui.components.SytaTroTopBar

/**
 * Product form (create/edit en una sola pantalla).
 */
@Composable
fun ProductFormScreen(
    viewModel: ProductFormViewModel,
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    // Every part of this recomposition reads from this one snapshot; collection follows the
    // lifecycle, so updates stop reaching the screen while it is not started.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Keyed on the two flags, so onDone runs when one of them changes and is now true, not on
    // every recomposition. If one flag is already true and the other then changes, onDone is
    // called a second time.
    LaunchedEffect(state.saved, state.deleted) {
        if (state.saved || state.deleted) onDone()
    }

    Scaffold(
        topBar = {
            SytaTroTopBar(
                title = if (state.isEditing) "Editar producto" else "Nuevo producto",
                onBack = onBack,
                actions = {
                    if (state.isEditing) {
                        // The icon appears only in edit mode, and the delete itself goes through
                        // the dialog at the end of the screen.
                        IconButton(onClick = { viewModel.requestDelete() }) { Icon(Icons.Rounded.Delete, "Eliminar") }
                    }
                },
            )
        },
    ) { padding ->
        if (state.isLoading) {
            // While loading, none of the fields are shown, so the form cannot be edited before its
            // values are present.
            FullScreenLoading(modifier = Modifier.padding(padding))
        } else {
            // Modifier order matters: the Scaffold and keyboard insets come first so they shrink
            // the area, and verticalScroll comes last so the 16dp padding stays fixed around the
            // scrolling content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .imePadding()
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The hint about an automatic code appears only when creating. In edit mode the
                // supporting slot is empty.
                OutlinedTextField(
                    state.code, viewModel::onCodeChange, modifier = Modifier.fillMaxWidth(),
                    label = { Text("Código") },
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters, autoCorrect = false, imeAction = ImeAction.Next),
                    supportingText = { if (!state.isEditing) Text("Si lo dejas vacío, la app le pone uno.") },
                    singleLine = true,
                )
                OutlinedTextField(
                    state.name, viewModel::onNameChange, modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nombre") },
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences, imeAction = ImeAction.Next),
                    singleLine = true,
                )
                // Price, cost and stock stay as raw text in state. A Decimal keyboard does not
                // stop pasted non-numeric text, and this screen does no conversion itself.
                OutlinedTextField(
                    state.priceText, viewModel::onPriceChange, modifier = Modifier.fillMaxWidth(),
                    label = { Text("Precio") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
                    singleLine = true,
                )
                OutlinedTextField(
                    state.costText, viewModel::onCostChange, modifier = Modifier.fillMaxWidth(),
                    label = { Text("Costo") },
                    supportingText = { Text("Opcional") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
                    singleLine = true,
                )
                // As the last field, it uses ImeAction.Done instead of Next.
                OutlinedTextField(
                    state.stockText, viewModel::onStockChange, modifier = Modifier.fillMaxWidth(),
                    label = { Text("Stock") },
                    supportingText = { Text("Unidades disponibles") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
                    singleLine = true,
                )

                // The error line takes space only when errorMessage is non-null.
                state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }

                // While isSaving is true the button is disabled, so repeated taps cannot call save
                // again until the flag clears.
                SytaTroPrimaryButton(
                    text = if (state.isSaving) "Guardando…" else "Guardar",
                    onClick = viewModel::save,
                    enabled = !state.isSaving,
                )
            }
        }
    }

    // The dialog sits outside the Scaffold, so it can show whether or not the form is loading. Its
    // message quotes the current name text, which may include unsaved edits.
    if (state.showDeleteConfirm) {
        ConfirmDialog(
            title = "Eliminar producto",
            message = "¿Eliminar \"${state.name}\"? El historial de ventas ya realizadas se conserva.",
            onConfirm = viewModel::confirmDelete,
            onDismiss = viewModel::cancelDelete,
            destructive = true,
        )
    }
}
