/*
 * Models the bulk-delete screen as one sealed state at a time: idle, reading, previewing codes,
 * deleting, finished with a result, or failed.
 */
package com.sytatro.pos.ui.products

import com.sytatro.pos.domain.model.BulkDeleteResult

sealed interface BulkDeleteUiState {
    data object Idle : BulkDeleteUiState
    data object Loading : BulkDeleteUiState
    data class Preview(val codes: List<String>) : BulkDeleteUiState
    data object Deleting : BulkDeleteUiState
    data class Done(val result: BulkDeleteResult) : BulkDeleteUiState
    data class Error(val message: String) : BulkDeleteUiState
}
