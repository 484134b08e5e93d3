package com.sytatro.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Persisted cart row. One row per product currently in the cart.
 */
@Entity(tableName = "cart_items")
data class CartItemEntity(
    @PrimaryKey val productId: Long,
    val quantity: Double,
    val addedAt: Long,
)
