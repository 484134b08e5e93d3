/*
 * Models the product-import screen as one sealed state at a time, moving from idle through loading
 * and a row preview to importing, then a result or an error.
 */
package com.sytatro.pos.ui.products

import com.sytatro.pos.domain.model.ImportProductRow
import com.sytatro.pos.domain.model.ImportResult

sealed interface ImportUiState {
    data object Idle : ImportUiState
    data object Loading : ImportUiState
    data class Preview(val rows: List<ImportProductRow>) : ImportUiState
    data object Importing : ImportUiState
    data class Done(val result: ImportResult) : ImportUiState
    data class Error(val message: String) : ImportUiState
}
