package com.sytatro.pos.domain.model

/**
 * Proyección liviana de una venta.
 */
data class OrderSummary(
    val id: Long,
    val dateTime: Long,
    val total: Double,
    val itemCount: Int,
    val status: OrderStatus
)
