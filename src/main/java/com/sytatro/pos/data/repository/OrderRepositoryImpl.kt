package com.sytatro.pos.data.repository

import androidx.room.withTransaction
import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.data.local.dao.OrderDao
import com.sytatro.pos.data.local.dao.OrderItemDao
import com.sytatro.pos.data.local.dao.ProductDao
import com.sytatro.pos.data.local.entity.OrderEntity
import com.sytatro.pos.data.local.entity.OrderItemEntity
import com.sytatro.pos.data.mapper.toDomain
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.Cobro
import com.sytatro.pos.domain.model.DailySummary
import com.sytatro.pos.domain.model.Order
import com.sytatro.pos.domain.model.OrderSummary
import com.sytatro.pos.domain.model.PaymentMethod
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.domain.model.ResumenInicio
import com.sytatro.pos.domain.repository.OrderRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Implementación de [OrderRepository] vía Room.
 */
class OrderRepositoryImpl(
    private val database: AppDatabase,
    private val orderDao: OrderDao,
    private val orderItemDao: OrderItemDao,
    private val productDao: ProductDao
) : OrderRepository {

    private companion object {
        const val MAS_VENDIDOS = 3
    }

    override suspend fun createOrder(
        items: List<CartItem>,
        cashierName: String,
        cobro: Cobro
    ): Long = database.withTransaction {
        // The order uses a single timestamp, taken once.
        val now = System.currentTimeMillis()
        // The order row must be inserted first because its generated id is the key every item
        // points to.
        val orderId = orderDao.insert(
            OrderEntity(
                cajero = cashierName,
                fecha = now,
                total = cobro.total,
                tipoPago = cobro.metodoEnCobros,
                status = "COMPLETED"
            )
        )

        val orderItems = items.map { cartItem ->
            OrderItemEntity(
                orderId = orderId,
                productId = cartItem.product.id,
                productName = cartItem.product.name,
                size = cartItem.product.size,
                price = cartItem.product.price,
                quantity = cartItem.quantity
            )
        }
        orderItemDao.insertAll(orderItems)

        // Ajuste de stock por cada ítem vendido.
        items.forEach { cartItem ->
            productDao.adjustStock(cartItem.product.id, cartItem.quantity)
        }

        // Any exception inside the transaction rolls back the order, its items and the stock
        // changes together.
        orderId
    }

    override fun observeTopSellers(date: LocalDate, limit: Int): Flow<List<Product>> {
        val (start, end) = DateUtils.dayRangeMillis(date)
        return orderItemDao
            .observeTopSellers(start, end, "COMPLETED", limit)
            .map { rows ->
                rows.map { row ->
                    val entity = productDao.getById(row.productId)
                    // If the product row no longer exists, the product is rebuilt from the name
                    // and price saved on the sold item, so past sales still list it.
                    entity?.toDomain() ?: Product(
                        id = row.productId,
                        name = row.productName,
                        price = row.priceSnapshot
                    )
                }
            }
    }

    override fun observeOrderSummariesByDate(date: LocalDate): Flow<List<OrderSummary>> {
        val (start, end) = DateUtils.dayRangeMillis(date)
        return orderDao.observeSummariesByDateRange(start, end).map { rows ->
            rows.map { it.toDomain() }
        }
    }

    override suspend fun getOrderDetail(id: Long): Order? {
        val orderEntity = orderDao.getById(id) ?: return null
        val items = orderItemDao.getByOrderId(id).map { it.toDomain() }
        return orderEntity.toDomain(items)
    }

    override suspend fun deleteOrder(id: Long): Boolean = database.withTransaction {
        // Reponer el stock de los productos antes de borrar los ítems.
        val items = orderItemDao.getByOrderId(id)
        // Stock is restored from the items before they are deleted, since the items are the only
        // record of the quantities sold.
        items.forEach { item ->
            productDao.incrementStock(item.productId, item.quantity)
        }
        orderItemDao.deleteByOrderId(id)
        // Returns false when no order row matched the id.
        orderDao.deleteOrder(id) > 0
    }

    // Flujo único de cambios en ventas que dispara el recálculo de los resúmenes.
    private fun cambiosEnVentas(): Flow<Unit> = orderDao.observeCambiosEnVentas()
        .conflate() // agrupar cambios simultáneos
        .map { }

    override fun observeResumenInicio(
        rango: RangoResumen,
        hoy: LocalDate
    ): Flow<ResumenInicio> = cambiosEnVentas().map {
        // Runs the whole summary in one transaction so every figure comes from the same snapshot
        // of sales, even if an order is written mid-recalculation.
        database.withTransaction { getResumenInicio(rango, hoy) }
    }

    override suspend fun getResumenInicio(rango: RangoResumen, hoy: LocalDate): ResumenInicio =
        database.withTransaction {
            // This is always measured from the start of today, whichever range is chosen.
            val hora = orderDao.vendidoRecienteDesde(DateUtils.startOfDayMillis(hoy))
            when (rango) {
                // "Hoy": comparación por día, no por ventana.
                RangoResumen.HOY -> {
                    // For HOY, comparado pairs yesterday's completed total with today's active
                    // order count. In the rolling windows the second value is null.
                    val (ayerInicio, ayerFin) = DateUtils.dayRangeMillis(hoy.minusDays(1))
                    val ayer = orderDao.sumTotalByStatus(ayerInicio, ayerFin, "COMPLETED")
                    val (hoyInicio, hoyFin) = DateUtils.dayRangeMillis(hoy)
                    ResumenInicio(
                        resumenDiario = getDailySummary(hoy),
                        vendidoUltimaHora = null,
                        vendidoRecienteHora = hora,
                        comparado = ayer to orderDao
                            .countActiveOrdersByDateRange(hoyInicio, hoyFin)
                    )
                }
                // Ventana rodante de N horas contra la ventana anterior.
                RangoResumen.ULTIMA_HORA,
                RangoResumen.ULTIMAS_6_HORAS -> {
                    val horas = when (rango) {
                        // Only ULTIMA_HORA and ULTIMAS_6_HORAS reach here, so else means six
                        // hours.
                        RangoResumen.ULTIMA_HORA -> 1L
                        else -> 6L
                    }
                    val ahora = System.currentTimeMillis()
                    // For six hours the window is 21,600,000 ms. The comparison window is the six
                    // hours just before it, from ahora minus twice the window to ahora minus one
                    // window.
                    val ventana = java.util.concurrent.TimeUnit.HOURS.toMillis(horas)
                    ResumenInicio(
                        resumenDiario = getDailySummary(hoy),
                        vendidoUltimaHora = orderDao.ingresoEntre(ahora - ventana, ahora),
                        vendidoRecienteHora = hora,
                        comparado = orderDao.ingresoEntre(ahora - 2 * ventana, ahora - ventana) to null
                    )
                }
            }
        }

    // Resumen reactivo: se recalcula ante cada cambio en ventas.
    override fun observeDailySummary(date: LocalDate): Flow<DailySummary> =
        cambiosEnVentas().map {
            database.withTransaction { getDailySummary(date) }
        }

    override suspend fun getDailySummary(date: LocalDate): DailySummary = database.withTransaction {
        val (start, end) = DateUtils.dayRangeMillis(date)
        val byPayment = orderDao.sumTotalByPaymentMethod(start, end, "COMPLETED")
        // topSellers takes only the current list from the flow via first(), so the summary stays a
        // one-off value. Payment methods with no sales come back as 0.0.
        DailySummary(
            date = date,
            total = orderDao.sumTotalByStatus(start, end, "COMPLETED"),
            cashTotal = byPayment[PaymentMethod.CASH] ?: 0.0,
            mobileTotal = byPayment[PaymentMethod.MOBILE] ?: 0.0,
            cardTotal = byPayment[PaymentMethod.CARD] ?: 0.0,
            mixedTotal = byPayment[PaymentMethod.MIXED] ?: 0.0,
            ordersCount = orderDao.countActiveOrdersByDateRange(start, end),
            topSellers = observeTopSellers(date, MAS_VENDIDOS).first()
        )
    }
}
