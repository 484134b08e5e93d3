/*
 * Immutable detail state for one order: it starts as loading with no order, and separately tracks
 * messages, deleting, printing and a finished deletion.
 */
package com.sytatro.pos.ui.orders

import com.sytatro.pos.domain.model.Order

data class OrderDetailUiState(
    val isLoading: Boolean = true,
    val order: Order? = null,
    val errorMessage: String? = null,
    val infoMessage: String? = null,
    val isDeleting: Boolean = false,
    val isPrinting: Boolean = false,
    val deleted: Boolean = false,
)
