/*
 * Drives the shared add/edit product form through one state flow. When an id is given,
 * construction loads that product into the text fields. Otherwise loading ends at once. Each text
 * setter copies the edit into state and clears any error. save parses and validates the text, then
 * calls the add or update use case. Deletion takes two steps: requestDelete opens the confirmation
 * and confirmDelete removes the product. Outcomes reach the screen only as the saved and deleted
 * flags or errorMessage.
 */
package com.sytatro.pos.ui.products

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.core.util.Importes
import com.sytatro.pos.domain.usecase.ProductUseCases
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel del formulario de producto, compartido entre agregar y editar.
 * Si [productId] es nulo se está creando; si tiene valor se está editando.
 */
class ProductFormViewModel(
    private val productUseCases: ProductUseCases,
    private val productId: Long?
) : ViewModel() {

    /**
     * isLoading starts true from the state defaults, so the screen shows loading until init clears
     * it.
     */
    private val _state = MutableStateFlow(ProductFormState(isEditing = productId != null))
    val state: StateFlow<ProductFormState> = _state.asStateFlow()

    init {
        if (productId != null) {
            viewModelScope.launch {
                val product = productUseCases.getProduct(productId)
                if (product != null) {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            code = product.code,
                            name = product.name,
                            priceText = formatPriceForEditing(product.price),
                            costText = product.cost?.let { c -> formatPriceForEditing(c) }.orEmpty(),
                            stockText = Formatters.formatQuantity(product.stock)
                        )
                    }
                } else {
                    // A missing product still ends loading, but the fields stay at their empty
                    // defaults.
                    _state.update { it.copy(isLoading = false, errorMessage = "Producto no encontrado.") }
                }
            }
        } else {
            // Add mode has nothing to fetch, so loading is cleared immediately.
            _state.update { it.copy(isLoading = false) }
        }
    }

    fun onCodeChange(value: String) = _state.update { it.copy(code = value, errorMessage = null) }
    fun onNameChange(value: String) = _state.update { it.copy(name = value, errorMessage = null) }
    fun onPriceChange(value: String) = _state.update { it.copy(priceText = value, errorMessage = null) }
    fun onCostChange(value: String) = _state.update { it.copy(costText = value, errorMessage = null) }
    fun onStockChange(value: String) = _state.update { it.copy(stockText = value, errorMessage = null) }

    /** Abre el diálogo de confirmación de borrado. */
    fun requestDelete() = _state.update { it.copy(showDeleteConfirm = true) }

    /** Cierra el diálogo de confirmación sin borrar. */
    fun cancelDelete() = _state.update { it.copy(showDeleteConfirm = false) }

    /**
     * Elimina el producto, cierra el diálogo de confirmación y marca el estado como eliminado.
     */
    fun confirmDelete() {
        // In add mode there is no id, so this call does nothing.
        val id = productId ?: return
        viewModelScope.launch {
            productUseCases.deleteProduct(id)
            // The flags change only after deleteProduct returns, so the screen sees deleted once
            // the removal has run.
            _state.update { it.copy(showDeleteConfirm = false, deleted = true) }
        }
    }

    fun save() {
        // Every check and the launched save use this one snapshot, so edits typed while saving are
        // not sent.
        val current = _state.value
        val price = Formatters.parsePrice(current.priceText)
        // A blank cost becomes null, so an empty field means no cost rather than a validation
        // error.
        val costText = current.costText.ifBlank { null }
        val cost = costText?.let { Formatters.parsePrice(it) }
        val stock = Formatters.parseQuantity(current.stockText)

        // Checks run in the order price, cost, stock, and only the first failure sets a message.
        // The else branch runs only when price and stock parsed, which lets it pass them as
        // non-null values.
        when {
            price == null ->
                _state.update { it.copy(errorMessage = "Ingresa un precio válido.") }
            // El costo opcional debe ser un monto válido (no negativo, ≤2 decimales).
            current.costText.isNotBlank() && (cost == null || !Importes.esValido(cost)) ->
                _state.update { it.copy(errorMessage = "Ingresa un costo válido, no negativo y con hasta dos decimales.") }
            stock == null ->
                _state.update { it.copy(errorMessage = "Ingresa un stock válido.") }
            else -> viewModelScope.launch {
                // isSaving is set inside the coroutine, just before the use case runs.
                _state.update { it.copy(isSaving = true, errorMessage = null) }
                val result = if (productId != null) {
                    productUseCases.updateProduct(productId, current.code, current.name, price, stock, cost)
                } else {
                    productUseCases.addProduct(current.code, current.name, price, stock, cost)
                }
                when (result) {
                    is AppResult.Success -> _state.update { it.copy(isSaving = false, saved = true) }
                    is AppResult.Error -> _state.update { it.copy(isSaving = false, errorMessage = result.message) }
                }
            }
        }
    }

    /**
     * Whole prices drop the decimal part for editing. For example, 12.0 becomes "12" while 12.5
     * stays "12.5".
     */
    private fun formatPriceForEditing(price: Double): String =
        if (price == price.toLong().toDouble()) price.toLong().toString() else price.toString()
}
