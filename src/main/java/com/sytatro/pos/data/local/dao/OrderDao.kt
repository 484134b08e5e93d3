package com.sytatro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sytatro.pos.data.local.entity.OrderEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface OrderDao {

    /**
     * A repeated id replaces the whole order row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrder(entity: OrderEntity): Long

    @Query("SELECT * FROM orders WHERE id = :id")
    suspend fun getById(id: Long): OrderEntity?

    /**
     * Resumen de ventas en un rango de fechas para la pantalla de reportes.
     * No carga los ítems de cada orden.
     */
    @Query("""
        SELECT o.id, o.dateTime, o.total, o.status,
               COALESCE(SUM(oi.quantity), 0) AS itemCount
        FROM orders o
        LEFT JOIN order_items oi ON oi.orderId = o.id
        WHERE o.dateTime BETWEEN :start AND :end
        GROUP BY o.id
        ORDER BY o.dateTime DESC
        LIMIT 500
    """)
    /**
     * The LEFT JOIN keeps orders without items, with itemCount 0. BETWEEN includes both ends. Only
     * the 500 newest orders in the range are returned.
     */
    fun observeSummariesByDateRange(start: Long, end: Long): Flow<List<OrderSummaryRow>>

    /**
     * Returns rows removed. order_items rows are not touched by this query.
     */
    @Query("DELETE FROM orders WHERE id = :id")
    suspend fun deleteOrder(id: Long): Int

    // ── Horas pico ────────────────────────────────────────────────────────

    @Query("""
        SELECT CAST(strftime('%H', dateTime / 1000, 'unixepoch') AS INTEGER) AS hour,
               COUNT(*) AS count
        FROM orders
        WHERE dateTime BETWEEN :start AND :end AND status = :status
        GROUP BY hour ORDER BY hour
    """)
    /**
     * dateTime is in milliseconds and is divided by 1000 for unixepoch. With no localtime modifier
     * the hour is UTC, e.g. 3_600_000 gives hour 1. Hours with no sales are absent rather than 0.
     */
    suspend fun getSalesPoints(start: Long, end: Long, status: String): List<SalesPointRow>

    /** Suma de totales de ventas en un rango (para KPIs de ingresos). */
    @Query("SELECT SUM(total) FROM orders WHERE dateTime BETWEEN :start AND :end AND status = :status")
    suspend fun sumTotal(start: Long, end: Long, status: String): Double?

    /** Suma de totales filtrada por método de pago. */
    @Query("SELECT SUM(total) FROM orders WHERE dateTime BETWEEN :start AND :end AND status = :status AND paymentMethodId = :method")
    suspend fun sumTotalByPaymentMethod(start: Long, end: Long, status: String, method: String): Double?

    /** Conteo de órdenes en un rango (para KPIs). */
    @Query("SELECT COUNT(*) FROM orders WHERE dateTime BETWEEN :start AND :end AND status = :status")
    suspend fun countOrders(start: Long, end: Long, status: String): Int

    // ── Backup / Restore ──────────────────────────────────────────────────

    @Query("SELECT * FROM orders ORDER BY id ASC")
    suspend fun getAllForBackup(): List<OrderEntity>

    /** Notificación de cambio en ventas: emite el conteo de órdenes en cada cambio de la tabla orders. */
    @Query("SELECT COUNT(*) FROM orders")
    fun observeCambiosEnVentas(): Flow<Long>

    /**
     * Restore clears orders before insertAllForRestore.
     */
    @Query("DELETE FROM orders")
    suspend fun deleteAllForRestore()

    /**
     * A repeated id in the list keeps the last one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllForRestore(entities: List<OrderEntity>)
}
