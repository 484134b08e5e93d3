/*
 * Room DAO for order_items. It inserts an order's lines in bulk, reads and deletes them by
 * orderId, and builds two product reports joined to orders that are filtered by an inclusive
 * dateTime range and a status. Revenue is SUM(quantity * price) and uses the price stored on each
 * line.
 */
package com.sytatro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sytatro.pos.data.local.entity.OrderItemEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface OrderItemDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<OrderItemEntity>)

    @Query("SELECT * FROM order_items WHERE orderId = :orderId")
    suspend fun getByOrderId(orderId: Long): List<OrderItemEntity>

    @Query("DELETE FROM order_items WHERE orderId = :orderId")
    suspend fun deleteByOrderId(orderId: Long)

    /**
     * Top productos por ingresos en un rango. Reactivo (Flow).
     * INNER JOIN — omite ítems de productos eliminados.
     */
    @Query("""
        SELECT p.name,
               SUM(oi.quantity * oi.price) AS totalRevenue,
               SUM(oi.quantity)            AS totalQuantity
        FROM order_items oi
        INNER JOIN products p ON p.id = oi.productId
        INNER JOIN orders o ON o.id = oi.orderId
        WHERE o.dateTime BETWEEN :start AND :end AND o.status = :status
        GROUP BY p.id
        ORDER BY totalRevenue DESC
        LIMIT :limit
    """)
    /**
     * Example: a product sold as 2 × 5.0 and 1 × 3.0 gives totalRevenue 13.0 and totalQuantity
     * 3.0. The INNER JOIN drops lines whose productId has no products row. There is no deletedAt
     * filter, so soft-deleted products still appear.
     */
    fun observeTopSellers(start: Long, end: Long, status: String, limit: Int): Flow<List<TopProductRow>>

    /**
     * Resumen por producto en un rango de fechas.
     * LEFT JOIN + COALESCE para incluir productos eliminados.
     * Ordenado por cantidad vendida DESC.
     */
    @Query("""
        SELECT COALESCE(p.name, '[Producto eliminado]') AS productName,
               SUM(oi.quantity)                          AS totalQuantity,
               SUM(oi.quantity * oi.price)               AS totalRevenue
        FROM order_items oi
        LEFT JOIN products p ON p.id = oi.productId
        INNER JOIN orders o ON o.id = oi.orderId
        WHERE o.dateTime BETWEEN :start AND :end AND o.status = :status
        GROUP BY oi.productId
        ORDER BY totalQuantity DESC
    """)
    /**
     * Grouping is by oi.productId, so each productId without a products row gets its own row under
     * the placeholder name.
     */
    suspend fun getSalesSummary(start: Long, end: Long, status: String): List<ProductSalesRow>

    // ── Backup / Restore ──────────────────────────────────────────────────

    @Query("SELECT * FROM order_items ORDER BY orderId ASC, position ASC")
    suspend fun getAllForBackup(): List<OrderItemEntity>

    /**
     * Empties order_items for a restore. No insert method for restore is declared here, only
     * insertAll.
     */
    @Query("DELETE FROM order_items")
    suspend fun deleteAllForRestore()
}
