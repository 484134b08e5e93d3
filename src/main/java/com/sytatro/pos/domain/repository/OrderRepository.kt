/*
 * Order storage contract: per-date flows of order summaries, daily totals and top sellers, plus
 * suspending order creation, lookup, deletion and one-shot summary reads.
 */
package com.sytatro.pos.domain.repository

import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.Cobro
import com.sytatro.pos.domain.model.DailySummary
import com.sytatro.pos.domain.model.Order
import com.sytatro.pos.domain.model.OrderSummary
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.domain.model.ResumenInicio
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

interface OrderRepository {
    fun observeOrderSummariesByDate(date: LocalDate): Flow<List<OrderSummary>>
    suspend fun createOrder(items: List<CartItem>, cashierName: String, cobro: Cobro): Long
    /**
     * The result is nullable, so callers must be ready for an id with no order.
     */
    suspend fun getOrderDetail(id: Long): Order?
    suspend fun deleteOrder(id: Long): Boolean
    /**
     * This is the live counterpart of getDailySummary, and DashboardUseCases wraps it with its
     * retry-on-failure operator.
     */
    fun observeDailySummary(date: LocalDate): Flow<DailySummary>
    fun observeTopSellers(date: LocalDate, limit: Int): Flow<List<Product>>
    /**
     * This is a one-shot read that DashboardUseCases.getDailySummary calls directly, without any
     * retry wrapper.
     */
    suspend fun getDailySummary(date: LocalDate): DailySummary
    /** Resumen del inicio para un rango, como flujo en vivo. */
    fun observeResumenInicio(rango: RangoResumen, hoy: LocalDate): Flow<ResumenInicio>
    /** Variante de una sola toma del resumen (sin flujo en vivo). */
    suspend fun getResumenInicio(rango: RangoResumen, hoy: LocalDate): ResumenInicio
}
