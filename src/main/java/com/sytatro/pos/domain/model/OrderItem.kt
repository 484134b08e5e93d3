package com.sytatro.pos.domain.model

/**
 * Línea de una venta.
 */
data class OrderItem(
    val id: Long = 0,
    val orderId: Long = 0,
    val productId: Long,
    val productCode: String,
    val productName: String,
    val unitPrice: Double,
    val quantity: Double,
    val subtotal: Double,
    val unitCost: Double? = null,
    val totalCost: Double? = null
)
