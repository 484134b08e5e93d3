/*
 * Immutable snapshot of the product form: raw text fields exactly as typed, plus the loading,
 * saving, error and delete-dialog flags that ProductFormViewModel replaces through copies.
 */
package com.sytatro.pos.ui.products

data class ProductFormState(
    val isEditing: Boolean = false,
    val isLoading: Boolean = true,
    val code: String = "",
    val name: String = "",
    val priceText: String = "",
    /** Costo unitario opcional. */
    val costText: String = "",
    val stockText: String = "0",
    val errorMessage: String? = null,
    val isSaving: Boolean = false,
    val saved: Boolean = false,
    // Eliminación de un producto.
    val showDeleteConfirm: Boolean = false,
    val deleted: Boolean = false
)
