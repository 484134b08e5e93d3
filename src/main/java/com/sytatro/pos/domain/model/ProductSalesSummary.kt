package com.sytatro.pos.domain.model

import com.sytatro.pos.core.util.Importes

/**
 * One line without cost voids cost and profit: totalCost 40.0 with missingCostLines 1 yields null,
 * not a partial 40.0.
 */
data class ProductSalesSummary(
    val productCode: String,
    val productName: String,
    val quantitySold: Double,
    val totalRevenue: Double,
    /** Costo de venta de las líneas con costo conocido. */
    val totalCost: Double = 0.0,
    /** Líneas vendidas sin costo registrado. */
    val missingCostLines: Int = 0,
) {
    /** Costo de ventas del producto; `null` si alguna línea no tiene costo. */
    val costOfSales: Double?
        get() = if (missingCostLines > 0) null else Importes.redondear(totalCost)

    /** Utilidad bruta del producto; `null` sin costo de ventas completo. */
    val grossProfit: Double?
        get() = costOfSales?.let { Importes.redondear(totalRevenue - it) }
}
