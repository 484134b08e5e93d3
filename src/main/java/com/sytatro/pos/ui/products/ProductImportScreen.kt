/*
 * Drives a spreadsheet import of products through one screen that reads the view model's state and
 * shows what belongs to each step. A file picked in the system document picker goes to the view
 * model, whose Idle, Loading, Preview, Importing, Done and Error states select the content below a
 * fixed instruction text. Preview lists the parsed rows and flags invalid ones before the user
 * confirms or cancels. Done reports the insert, update and skip counts, and Error or Cancelar
 * return to the start through reset.
 */
package com.sytatro.pos.ui.products

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.data.file.ExcelUtils
import com.sytatro.pos.domain.model.ImportProductRow
import com.sytatro.pos.ui.components.FullScreenLoading
import com.sytatro.pos.ui.components.SytaTroPrimaryButton
import com.sytatro.pos.ui.components.SytaTroSecondaryButton
import com.sytatro.pos.ui.components.SytaTroTopBar
import kotlin.math.absoluteValue

/** Accepted MIME types when picking a spreadsheet (OpenXML xlsx, CSV, and generic/text fallbacks). */
private val IMPORT_MIME_TYPES = arrayOf(
    ExcelUtils.MIME_TYPE,
    "text/csv",
    "text/comma-separated-values",
    "text/plain",
    "*/*",
)

/**
 * Bulk product import: pick a .xlsx/.csv file, preview the parsed rows, then confirm to upsert them.
 */
@Composable
fun ProductImportScreen(
    viewModel: ProductImportViewModel,
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    // Collecting with lifecycle awareness stops observing while the screen is not at least
    // started, and each new state recomposes the when block below.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // The document picker returns a null Uri when the user backs out without choosing, so nothing
    // reaches the view model in that case. Keying remember on the view model keeps the same
    // callback across recompositions.
    val onFilePicked = remember(viewModel) { { uri: Uri? -> if (uri != null) viewModel.onFilePicked(uri) } }
    // OpenDocument takes the MIME type array as its input and returns the chosen document's Uri.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = onFilePicked,
    )
    // The top bar's back action calls onBack regardless of the import state.
    Scaffold(topBar = { SytaTroTopBar("Importar productos", onBack) }) { inner: PaddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(inner).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The column order and empty-cell rules stated here describe what the import expects;
            // this screen only shows the text and does not check them.
            Text(
                "Selecciona un archivo Excel (.xlsx) o CSV con Código, Nombre, Precio, Stock y Costo (en ese orden). " +
                    "El stock es opcional: si lo dejas vacío, un producto nuevo queda en 0 y uno existente conserva su stock. " +
                    "El costo también es opcional: vacío conserva el existente; en productos nuevos queda sin registrar. " +
                    "Si el código ya existe se actualiza; si no, se crea un producto nuevo.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // Loading and Importing share one spinner, so both the parse and the upsert block
            // further input until the state changes.
            when (val s = uiState) {
                is ImportUiState.Idle -> {
                    val onPick = remember(launcher) { { launcher.launch(IMPORT_MIME_TYPES) } }
                    SytaTroPrimaryButton(text = "Seleccionar archivo", onClick = onPick, leadingIcon = Icons.Default.UploadFile)
                }
                is ImportUiState.Loading, is ImportUiState.Importing -> FullScreenLoading()
                is ImportUiState.Preview -> {
                    // The count covers every parsed row, even those beyond the display limit
                    // below.
                    Text("${s.rows.size} fila(s) detectadas.", style = MaterialTheme.typography.titleMedium)
                    // The list builder is remembered per Preview instance and rebuilt only when a
                    // new preview state arrives.
                    val onRows = remember(s) {
                        { lazy: LazyListScope ->
                            lazy.items(s.rows.take(300)) { r: ImportProductRow ->
                                val money = if (r.price > 0) Formatters.formatMoney(r.price) else "precio inválido"
                                // An empty stock cell gives a null stock, which adds no stock
                                // segment to the line.
                                val stockPart = r.stock?.let { " · stock " + Formatters.formatQuantity(it) } ?: ""
                                // A cost marked invalid wins over any cost value; a null cost adds
                                // nothing.
                                val costPart = if (r.costInvalid) " · costo inválido" else r.cost?.let { " · costo " + Formatters.formatMoney(it) } ?: ""
                                // A row is drawn in the error color unless its name is non-blank,
                                // its price is finite and above zero, and its cost is not invalid.
                                // For example, a price of 0 shows "precio inválido" and fails the
                                // price > 0 test, so that row turns red.
                                val ok = r.name.isNotBlank() && r.price.absoluteValue <= Double.MAX_VALUE && r.price > 0 && !r.costInvalid
                                Text(
                                    "${r.code} · ${r.name} · $money$stockPart$costPart",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = if (ok) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.error,
                                )
                            }
                            // Only the first 300 rows are rendered. With 350 rows, 300 lines
                            // appear and then "… y 50 fila(s) más".
                            if (s.rows.size > 300) {
                                lazy.item { Text("… y ${s.rows.size - 300} fila(s) más", style = MaterialTheme.typography.bodySmall) }
                            }
                        }
                    }
                    // Weight 1 gives the list the space left in the column, which keeps the
                    // Cancelar and Confirmar row visible beneath it.
                    LazyColumn(modifier = Modifier.weight(1f), content = onRows)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Cancelar goes through reset, which leaves the preview without importing
                        // anything.
                        SytaTroSecondaryButton(text = "Cancelar", modifier = Modifier.weight(1f), onClick = viewModel::reset)
                        SytaTroPrimaryButton(text = "Confirmar", modifier = Modifier.weight(1f), onClick = viewModel::confirmImport)
                    }
                }
                is ImportUiState.Done -> {
                    Text("Importación completa", style = MaterialTheme.typography.titleMedium)
                    // Inserted and updated are counts held by the result object that the Done
                    // state carries.
                    Text("Nuevos productos: ${s.result.inserted}")
                    Text("Productos actualizados: ${s.result.updated}")
                    // Each entry in skipped is a ready-made message string, shown unchanged in a
                    // scrollable list.
                    if (s.result.skipped.isNotEmpty()) {
                        Text("Filas omitidas: ${s.result.skipped.size}", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleSmall)
                        val onSkipped = remember(s) {
                            { lazy: LazyListScope ->
                                lazy.items(s.result.skipped) { t: String ->
                                    Text(t, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                                }
                            }
                        }
                        // This list also takes the remaining height, so Listo stays on screen when
                        // many rows were skipped.
                        LazyColumn(modifier = Modifier.weight(1f), content = onSkipped)
                    }
                    SytaTroPrimaryButton(text = "Listo", onClick = onDone, modifier = Modifier.fillMaxWidth())
                }
                is ImportUiState.Error -> {
                    // The error text comes from the view model as a finished message, and retrying
                    // starts over from the file picker.
                    Text(s.message, color = MaterialTheme.colorScheme.error)
                    SytaTroSecondaryButton(text = "Intentar de nuevo", onClick = viewModel::reset)
                }
            }
        }
    }
}
