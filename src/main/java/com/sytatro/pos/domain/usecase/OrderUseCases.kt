package com.sytatro.pos.domain.usecase

import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.core.util.RelojDelDia
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.Cobro
import com.sytatro.pos.domain.model.Order
import com.sytatro.pos.domain.model.OrderSummary
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.domain.repository.OrderRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest

/**
 * Casos de uso transaccionales de órdenes. Validan antes de delegar en el repositorio.
 * Los errores de guardado se devuelven como [AppResult].
 */
class OrderUseCases(
    private val repository: OrderRepository,
    private val canUseLicense: suspend () -> Boolean,
) {
    /**
     * Crea una orden aplicando el [Cobro]. Rechaza si la licencia no permite cobrar, si el
     * carrito es inválido o si el cobro es inválido.
     */
    suspend fun createOrder(
        items: List<CartItem>,
        cashierName: String = "",
        cobro: Cobro = Cobro(),
    ): AppResult<Long> {
        // The licence check runs before any cart validation, so an expired licence is reported
        // even for an empty or invalid cart. Returning an error leaves the caller's items
        // untouched.
        if (!canUseLicense()) {
            return AppResult.Error(
                "No se puede cobrar: comprueba o renueva tu licencia. El carrito se conserva.",
            )
        }
        if (items.isEmpty()) return AppResult.Error("El carrito está vacío.")
        // Zero and negative quantities are rejected. Only the first offending item is reported.
        items.firstOrNull { it.quantity <= 0.0 }?.let {
            return AppResult.Error("Cantidad inválida para \"${it.product.name}\".")
        }
        // The check uses the stock value carried on the cart item's product. For example, a
        // quantity of 2.5 against a stock of 2.0 is rejected.
        items.firstOrNull { it.quantity > it.product.stock }?.let {
            return AppResult.Error(
                "Stock insuficiente para \"${it.product.name}\" (disponible: " +
                    "${Formatters.formatQuantity(it.product.stock)}).",
            )
        }
        val totalFinal = items.sumOf { it.subtotal }
        // A non-null result from validar is the error message. Null means the payment covers
        // totalFinal.
        cobro.validar(totalFinal)?.let { return AppResult.Error(it) }

        return try {
            // The cashier name is trimmed, so a blank name is stored as empty.
            val orderId = repository.createOrder(items, cashierName.trim(), cobro)
            AppResult.Success(orderId)
        } catch (e: Exception) {
            AppResult.Error(e.message ?: "No se pudo guardar la venta.")
        }
    }

    /** Trae las órdenes de UNA fecha en versión resumida para la lista rápida. */
    fun observeOrdersByDate(date: LocalDate): Flow<List<OrderSummary>> =
        repository.observeOrderSummariesByDate(date)

    /** Top de productos MÁS vendidos HOY; se reinicia al cambiar el día. */
    fun observeTopSellersToday(limit: Int = TOP_SELLERS): Flow<List<Product>> =
            RelojDelDia.flujoDiaActual().flatMapLatest { hoy ->
                repository.observeTopSellers(hoy, limit)
            }

    /** Detalle completo de una orden. */
    suspend fun getOrderDetail(id: Long): Order? = repository.getOrderDetail(id)

    /** Elimina una orden. */
    suspend fun deleteOrder(id: Long): AppResult<Unit> {
        return try {
            val deleted = repository.deleteOrder(id)
            // False means there was no order to delete, which is reported as an error rather than
            // an exception.
            if (deleted) AppResult.Success(Unit)
            else AppResult.Error("La orden ya no existe.")
        } catch (e: Exception) {
            AppResult.Error(e.message ?: "No se pudo eliminar la orden.")
        }
    }

    private companion object {
        /** Cantidad por defecto de productos más vendidos. */
        const val TOP_SELLERS = 3
    }
}
