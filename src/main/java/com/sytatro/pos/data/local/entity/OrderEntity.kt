package com.sytatro.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Completed-sale header row.
 */
@Entity(tableName = "orders")
data class OrderEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val dateTime: Long,
    val subtotal: Double,
    val total: Double,
    val status: String,
    val cashierName: String = "",
    val paymentMethod: String = "CASH",
    val amountPaid: Double = 0.0,  // amount tendered
    // Buyer record
    val buyerName: String = "",
    val buyerId: String = "",
    val bankReference: String = "",
)
