/*
 * Drives the bulk-delete screen: a picked file is read on the IO dispatcher into a list of codes,
 * shown as a preview, and deleted only after the user confirms. Each step writes one
 * BulkDeleteUiState into a single flow the screen observes; confirmDelete does nothing unless a
 * preview is showing, and reset returns to idle.
 */
package com.sytatro.pos.ui.products

import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sytatro.pos.data.file.ProductFileImporter
import com.sytatro.pos.domain.usecase.ProductUseCases

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductBulkDeleteViewModel(
    private val productUseCases: ProductUseCases,
    private val fileImporter: ProductFileImporter
) : ViewModel() {

    private val _state = MutableStateFlow<BulkDeleteUiState>(BulkDeleteUiState.Idle)
    val state: StateFlow<BulkDeleteUiState> = _state.asStateFlow()

    fun onFilePicked(uri: Uri) {
        viewModelScope.launch {
            _state.value = BulkDeleteUiState.Loading
            try {
                // File reading blocks, so it runs off the main thread; an empty list becomes an
                // error rather than an empty preview.
                val codes = withContext(Dispatchers.IO) { fileImporter.readCodesList(uri) }
                _state.value = if (codes.isEmpty()) {
                    BulkDeleteUiState.Error("El archivo no contiene códigos (uno por línea).")
                } else {
                    BulkDeleteUiState.Preview(codes)
                }
            } catch (e: Exception) {
                _state.value = BulkDeleteUiState.Error(e.message ?: "No se pudo leer el archivo.")
            }
        }
    }

    fun confirmDelete() {
        // Captures the previewed codes before launching, so a later state change cannot alter
        // which codes get deleted.
        val current = _state.value as? BulkDeleteUiState.Preview ?: return
        viewModelScope.launch {
            _state.value = BulkDeleteUiState.Deleting
            try {
                val result = productUseCases.deleteProductsByCodes(current.codes)
                _state.value = BulkDeleteUiState.Done(result)
            } catch (e: Exception) {
                _state.value = BulkDeleteUiState.Error(e.message ?: "No se pudieron eliminar los productos.")
            }
        }
    }

    fun reset() { _state.value = BulkDeleteUiState.Idle }
}
