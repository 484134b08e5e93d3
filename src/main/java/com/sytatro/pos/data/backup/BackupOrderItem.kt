/*
 * Holds one order line as serializable backup data, linked to its order and product by id and
 * carrying copied product details.
 */
package com.sytatro.pos.data.backup

import kotlinx.serialization.Serializable

/**
 * The cost fields default to null, so kotlinx.serialization accepts encoded items that omit them.
 */
@Serializable
data class BackupOrderItem(
    val id: Long,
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
