/*
 * Drives a file-based bulk product deletion from the view model's state: each BulkDeleteUiState
 * variant renders its own branch, and user actions go back to the view model, which moves the
 * state on. The document picker is reachable only from Idle, and it passes the chosen Uri to
 * onFilePicked. Preview lists the detected codes with cancel and confirm buttons, Done reports the
 * outcome, and Error offers a reset. The screen leaves only through the caller's onDone and onBack
 * callbacks.
 */
package com.sytatro.pos.ui.products

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlaylistRemove
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.ui.components.FullScreenLoading
import com.sytatro.pos.ui.components.SytaTroPrimaryButton
import com.sytatro.pos.ui.components.SytaTroSecondaryButton
import com.sytatro.pos.ui.components.SytaTroTopBar

/**
 * MIME types offered when picking a code list.
 */
private val CODE_LIST_MIME_TYPES = arrayOf(
    "text/plain",
    "text/csv",
    "text/comma-separated-values",
    "*/*",
)

/**
 * Delete products by importing a plain text / CSV list of product codes (one per line). Flow:
 * pick file -> preview matches -> confirm -> result summary.
 */
@Composable
fun ProductBulkDeleteScreen(
    viewModel: ProductBulkDeleteViewModel,
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    // Collection follows the lifecycle, so new states are observed only while the screen is at
    // least started, and each new value recomposes the when block below.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // OpenDocument receives the MIME type array at launch time and returns null when the user
    // backs out of the picker, in which case the view model is not called and the current state
    // stays as it is.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
    ) { uri: Uri? -> if (uri != null) viewModel.onFilePicked(uri) }

    Scaffold(
        topBar = { SytaTroTopBar(title = "Eliminar por archivo", onBack = onBack) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = "Sube un archivo de texto o CSV con un código de producto por línea. " +
                    "Los productos encontrados se eliminarán lógicamente (se conserva su historial de ventas).",
                style = MaterialTheme.typography.bodyMedium,
            )

            // Binding the state to s lets each branch smart-cast and read variant fields such as
            // codes or result.
            when (val s = state) {
                is BulkDeleteUiState.Idle -> SytaTroPrimaryButton(
                    text = "Seleccionar archivo",
                    onClick = { launcher.launch(CODE_LIST_MIME_TYPES) },
                    leadingIcon = Icons.Default.PlaylistRemove,
                )

                is BulkDeleteUiState.Loading, is BulkDeleteUiState.Deleting -> FullScreenLoading()

                is BulkDeleteUiState.Preview -> {
                    Text(
                        text = "${s.codes.size} código(s) detectados.",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The weight makes the list fill only the leftover column height, so the
                    // Cancel/Eliminar row below it stays on screen however many codes there are.
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        // Only the first 300 codes are rendered. For 450 codes, 300 rows appear
                        // followed by "… y 150 más", while the header above still reports all 450.
                        items(s.codes.take(300)) { code -> Text(code, style = MaterialTheme.typography.bodyMedium) }
                        if (s.codes.size > 300) {
                            item { Text("… y ${s.codes.size - 300} más", style = MaterialTheme.typography.bodySmall) }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Both buttons share the row equally through weight(1f); Cancel calls
                        // reset and Eliminar calls confirmDelete, and the screen then shows
                        // whatever state the view model emits next.
                        SytaTroSecondaryButton(
                            text = "Cancelar",
                            onClick = viewModel::reset,
                            modifier = Modifier.weight(1f),
                        )
                        SytaTroPrimaryButton(
                            text = "Eliminar",
                            onClick = viewModel::confirmDelete,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }

                is BulkDeleteUiState.Done -> {
                    Text(text = "Eliminación completa", style = MaterialTheme.typography.titleMedium)
                    Text(text = "Productos eliminados: ${s.result.deletedCount}")
                    // The not-found header and list appear only when at least one code matched no
                    // product; otherwise only the deleted count and the Listo button show.
                    if (s.result.notFoundCodes.isNotEmpty()) {
                        Text(
                            text = "Códigos no encontrados: ${s.result.notFoundCodes.size}",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // Weighted like the preview list, so a long not-found list scrolls inside
                        // the remaining space and Listo stays reachable.
                        LazyColumn(modifier = Modifier.weight(1f)) {
                            items(s.result.notFoundCodes) { code ->
                                Text(code, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                    SytaTroPrimaryButton(text = "Listo", onClick = onDone, modifier = Modifier.fillMaxWidth())
                }

                is BulkDeleteUiState.Error -> {
                    Text(text = s.message, color = MaterialTheme.colorScheme.error)
                    // Retrying calls reset rather than reopening the picker directly; the picker
                    // button shows again once the state is Idle.
                    SytaTroSecondaryButton(text = "Intentar de nuevo", onClick = viewModel::reset)
                }
            }
        }
    }
}
