/*
 * Runs a catalog import as a state machine exposed through a StateFlow. onFilePicked reads rows
 * off the main thread and moves from Loading to either Preview or Error. confirmImport sends the
 * previewed rows to the product use cases and ends in Done with their result. confirmImport acts
 * only after a Preview exists, and reset returns to Idle at any time.
 */
package com.sytatro.pos.ui.products

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.data.file.ProductFileImporter
import com.sytatro.pos.domain.usecase.ProductUseCases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gestiona el flujo de importar un catálogo desde un archivo:
 * archivo elegido -> vista previa -> confirmación -> resultado.
 */
class ProductImportViewModel(
    private val productUseCases: ProductUseCases,
    private val fileImporter: ProductFileImporter,
) : ViewModel() {

    private val _state = MutableStateFlow<ImportUiState>(ImportUiState.Idle)
    val state: StateFlow<ImportUiState> = _state.asStateFlow()

    fun onFilePicked(uri: Uri) {
        viewModelScope.launch {
            _state.value = ImportUiState.Loading
            try {
                val rows = withContext(Dispatchers.IO) { fileImporter.readProductRows(uri) }
                // An empty row list becomes an Error rather than an empty preview.
                _state.value = if (rows.isEmpty()) {
                    ImportUiState.Error(
                        "El archivo no contiene filas válidas. " +
                            "Verifica que tenga encabezado y las columnas Código, Nombre, Precio.",
                    )
                } else {
                    ImportUiState.Preview(rows)
                }
            } catch (e: Exception) {
                // Any read failure becomes an Error, using the exception message or a fallback
                // text.
                _state.value = ImportUiState.Error(e.message ?: "No se pudo leer el archivo.")
            }
        }
    }

    fun confirmImport() {
        val current = _state.value
        // Ignored unless a preview is showing; the rows are taken from that state before
        // launching.
        if (current !is ImportUiState.Preview) return
        viewModelScope.launch {
            _state.value = ImportUiState.Importing
            val result = productUseCases.importProducts(current.rows)
            _state.value = ImportUiState.Done(result)
        }
    }

    fun reset() {
        _state.value = ImportUiState.Idle
    }
}
