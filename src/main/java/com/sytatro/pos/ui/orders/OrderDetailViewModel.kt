/*
 * Holds the screen state for one order as a single StateFlow that the UI observes. Loading the
 * order starts on construction. Delete and print each launch a coroutine that sets a busy flag,
 * calls a use case, then clears the flag and stores either the outcome or the AppResult error
 * message. Messages stay in state until the UI calls the matching dismiss function.
 */
package com.sytatro.pos.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.usecase.OrderUseCases
import com.sytatro.pos.domain.usecase.PrinterUseCases
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OrderDetailViewModel(
    private val orderUseCases: OrderUseCases,
    private val printerUseCases: PrinterUseCases,
    private val orderId: Long,
) : ViewModel() {

    private val _state = MutableStateFlow(OrderDetailUiState())
    val state: StateFlow<OrderDetailUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            val order = orderUseCases.getOrderDetail(orderId)
            // isLoading ends false in both branches, and a missing order becomes an error message.
            _state.value = if (order != null) {
                OrderDetailUiState(isLoading = false, order = order)
            } else {
                OrderDetailUiState(isLoading = false, errorMessage = "No se encontró la orden.")
            }
        }
    }

    fun deleteOrder() {
        // Returns early while an earlier delete still has isDeleting set.
        if (_state.value.isDeleting) return
        viewModelScope.launch {
            // Clears any earlier error so it is not shown during the new attempt.
            _state.update { it.copy(isDeleting = true, errorMessage = null) }
            // On success, deleted is set so the UI can react to it.
            when (val result = orderUseCases.deleteOrder(orderId)) {
                is AppResult.Success -> _state.update { it.copy(isDeleting = false, deleted = true) }
                is AppResult.Error -> _state.update { it.copy(isDeleting = false, errorMessage = result.message) }
            }
        }
    }

    fun printTicket() {
        if (_state.value.isPrinting) return
        viewModelScope.launch {
            _state.update { it.copy(isPrinting = true, errorMessage = null) }
            when (val result = printerUseCases.printOrder(orderId)) {
                is AppResult.Success -> _state.update {
                    // The loaded order is left unchanged.
                    it.copy(isPrinting = false, infoMessage = "Ticket enviado a la impresora.")
                }
                is AppResult.Error -> _state.update { it.copy(isPrinting = false, errorMessage = result.message) }
            }
        }
    }

    fun dismissError() = _state.update { it.copy(errorMessage = null) }
    fun dismissInfo() = _state.update { it.copy(infoMessage = null) }
}
