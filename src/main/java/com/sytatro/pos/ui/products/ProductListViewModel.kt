/*
 * Holds the state of a product list screen: a search query that drives a product stream once it
 * has been unchanged for 200 ms, plus a multi-selection mode and the set of selected product ids.
 * Delete and export actions run in viewModelScope and report their outcome as one-off events on a
 * shared flow. Selection feeds deletion: deleteSelected reads the current ids, and a finished
 * delete clears them and leaves selection mode.
 */
package com.sytatro.pos.ui.products

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.data.file.ExcelUtils
import com.sytatro.pos.data.file.FileExportHelper
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.domain.usecase.ProductUseCases
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
class ProductListViewModel(
    private val productUseCases: ProductUseCases
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Typing "a" then "ab" within 200 ms issues a single query for "ab", and flatMapLatest stops
     * collecting an earlier query's results once a newer query arrives. The stream starts as an
     * empty list and stays active for 5 s after the last collector leaves.
     */
    val products: StateFlow<List<Product>> = _searchQuery
        .debounce(200)
        .flatMapLatest { productUseCases.observeProducts(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Modo selección múltiple. */
    private val _selectionMode = MutableStateFlow(false)
    val selectionMode: StateFlow<Boolean> = _selectionMode.asStateFlow()

    private val _selectedIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedIds: StateFlow<Set<Long>> = _selectedIds.asStateFlow()

    /**
     * With no replay, an event emitted while nothing collects is lost, and while collectors exist,
     * emit suspends until they take it.
     */
    private val _events = MutableSharedFlow<ProductListEvent>()
    val events: SharedFlow<ProductListEvent> = _events.asSharedFlow()

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
    }

    fun toggleSelectionMode() {
        _selectionMode.update { !it }
        // Reads the flag after the flip, so only leaving selection mode empties the selection.
        // Entering it keeps any ids already chosen.
        if (!_selectionMode.value) {
            _selectedIds.value = emptySet()
        }
    }

    fun toggleSelected(id: Long) {
        _selectedIds.update { ids ->
            if (ids.contains(id)) ids - id else ids + id
        }
    }

    fun clearSelection() {
        _selectedIds.value = emptySet()
        _selectionMode.value = false
    }

    fun deleteSelected() {
        // The set is read before launching, so toggles made while the delete runs do not change
        // which ids are deleted.
        val ids = _selectedIds.value
        // With nothing selected, no coroutine starts and no message is sent.
        if (ids.isEmpty()) return
        viewModelScope.launch {
            val n = productUseCases.deleteProducts(ids)
            clearSelection()
            _events.emit(ProductListEvent.Message("Se eliminaron $n producto(s)."))
        }
    }

    fun deleteAllProducts() {
        viewModelScope.launch {
            val deleted = productUseCases.deleteAllProducts()
            _events.emit(
                ProductListEvent.Message(
                    if (deleted > 0) "Se eliminaron todos los productos ($deleted)." else "No hay productos para eliminar."
                )
            )
        }
    }

    fun exportProducts(applicationContext: Context) {
        viewModelScope.launch {
            try {
                val list = productUseCases.getProductsForExport()
                if (list.isEmpty()) {
                    _events.emit(ProductListEvent.Message("No hay productos para exportar."))
                } else {
                    val bytes = ExcelUtils.writeProductsWorkbook(list)
                    // The millisecond timestamp gives each export its own file name.
                    val name = "SytaTro_productos_${System.currentTimeMillis()}.xlsx"
                    val uri = FileExportHelper.saveToDownloads(
                        applicationContext,
                        name,
                        ExcelUtils.MIME_TYPE,
                        bytes
                    )
                    _events.emit(
                        ProductListEvent.ExportReady(
                            uri,
                            ExcelUtils.MIME_TYPE,
                            name
                        )
                    )
                }
            } catch (e: Exception) {
                // Any exception from reading, building or saving becomes a message, and a fixed
                // text is used when the exception has none.
                _events.emit(
                    ProductListEvent.Message(e.message ?: "No se pudo exportar los productos.")
                )
            }
        }
    }
}
