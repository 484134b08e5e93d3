/*
 * Stores and reads point-of-sale orders through Room, mapping DAO entities to domain models.
 * Writes that touch both stock and order rows run inside database.withTransaction, so a thrown
 * exception rolls all of them back together. Day-based queries turn a LocalDate into start and end
 * milliseconds with DateUtils.dayRangeMillis. Reactive summaries are recomputed by helper flows
 * that get a conflated sales-change signal and this repository.
 */
package com.sytatro.pos.data.repository

import androidx.room.withTransaction
import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.data.local.dao.OrderDao
import com.sytatro.pos.data.local.dao.OrderItemDao
import com.sytatro.pos.data.local.dao.ProductDao
import com.sytatro.pos.data.mapper.toDomain
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.Cobro
import com.sytatro.pos.domain.model.DailySummary
import com.sytatro.pos.domain.model.Order
import com.sytatro.pos.domain.model.OrderSummary
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.domain.model.ResumenInicio
import com.sytatro.pos.domain.repository.OrderRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.map

/**
 * Implementación de [OrderRepository] vía Room.
 */
class OrderRepositoryImpl(
    internal val database: AppDatabase,
    internal val orderDao: OrderDao,
    internal val orderItemDao: OrderItemDao,
    internal val productDao: ProductDao
) : OrderRepository {

    override suspend fun createOrder(
        items: List<CartItem>,
        cashierName: String,
        cobro: Cobro
    ): Long = database.withTransaction {
        // The order-creation block gets the repository and is invoked at once. Its Long result is
        // what the transaction returns.
        CreateOrderBlock(items, this, cashierName, cobro)()
    }

    override fun observeTopSellers(date: LocalDate, limit: Int): Flow<List<Product>> {
        val (start, end) = DateUtils.dayRangeMillis(date)
        // Only items with status "COMPLETED" in the day range are ranked, and the DAO applies the
        // limit.
        return TopSellersFlow(orderItemDao.observeTopSellers(start, end, "COMPLETED", limit), this)
    }

    override fun observeOrderSummariesByDate(date: LocalDate): Flow<List<OrderSummary>> {
        val (start, end) = DateUtils.dayRangeMillis(date)
        return OrderSummariesByDateFlow(orderDao.observeSummariesByDateRange(start, end))
    }

    override suspend fun getOrderDetail(id: Long): Order? {
        // An unknown id returns null before any item query runs.
        val orderEntity = orderDao.getById(id) ?: return null
        val items = orderItemDao.getByOrderId(id).map { it.toDomain() }
        return orderEntity.toDomain(items)
    }

    override suspend fun deleteOrder(id: Long): Boolean = database.withTransaction {
        // Reponer el stock de los productos antes de borrar los ítems.
        val items = orderItemDao.getByOrderId(id)
        // Each product's stock goes back up by the item's quantity. The stock update and the row
        // deletes share one transaction, so a failure leaves the stock and the order unchanged.
        items.forEach { item ->
            productDao.incrementStock(item.productId, item.quantity)
        }
        orderItemDao.deleteByOrderId(id)
        // True only when the DAO reports at least one order row deleted. For an unknown id the
        // item steps find nothing, and the call returns false.
        orderDao.deleteOrder(id) > 0
    }

    // Flujo único de cambios en ventas que dispara el recálculo de los resúmenes.
    private fun cambiosEnVentas(): Flow<Unit> = orderDao.observeCambiosEnVentas()
        .conflate() // agrupar cambios simultáneos
        .map { }

    override fun observeResumenInicio(
        rango: RangoResumen,
        hoy: LocalDate
    ): Flow<ResumenInicio> = ResumenInicioFlow(cambiosEnVentas(), this, rango, hoy)

    override suspend fun getResumenInicio(rango: RangoResumen, hoy: LocalDate): ResumenInicio =
        database.withTransaction { loadResumenInicio(rango, hoy) }

    // Resumen reactivo: se recalcula ante cada cambio en ventas.
    override fun observeDailySummary(date: LocalDate): Flow<DailySummary> =
        DailySummaryFlow(cambiosEnVentas(), this, date)

    /**
     * Running inside a transaction lets every query of the summary read the same data.
     */
    override suspend fun getDailySummary(date: LocalDate): DailySummary =
        database.withTransaction { DailySummaryBlock(date, this)() }
}
