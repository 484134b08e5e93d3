package com.sytatro.pos.data.local.dao

/**
 * Aggregated sales figures for one product.
 */
data class ProductSalesRow(val productCode: String, val productName: String,
    val quantitySold: Double, val totalRevenue: Double,
    val totalCost: Double, val missingCostLines: Int)
