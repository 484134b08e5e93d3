/*
 * Room row for one line of a sale, tied to its parent order through orderId. Deleting an order
 * removes its lines by cascade, and the orderId index serves lookups by order.
 */
package com.sytatro.pos.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "order_items",
    foreignKeys = [
        ForeignKey(
            entity = OrderEntity::class,
            parentColumns = ["id"],
            childColumns = ["orderId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("orderId")]
)
/**
 * unitCost and totalCost default to null, so a line can be stored with no cost data.
 */
data class OrderItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val orderId: Long,
    val productId: Long,
    val productCode: String,
    val productName: String,
    val unitPrice: Double,
    val quantity: Double,
    val subtotal: Double,
    val unitCost: Double? = null,
    val totalCost: Double? = null
)
