package com.sytatro.pos.domain.model

import com.sytatro.pos.core.util.Importes

/** Resumen de ventas del período para la pantalla de inicio. */
data class ResumenInicio(
    val rango: RangoResumen = RangoResumen.HOY,
    val total: Double = 0.0,
    val efectivo: Double = 0.0,
    val transferencia: Double = 0.0,
    val ordenes: Int = 0,
    val serie: List<PuntoVentas> = emptyList(),
    val masVendidos: List<ProductSalesSummary> = emptyList(),
    // Costo de lo vendido en el período; null si no se conoce.
    val costOfSales: Double? = 0.0,
    // Líneas vendidas sin costo unitario.
    val missingCostLines: Int = 0,
    // Total de gastos del período.
    val expenseTotal: Double = 0.0,
) {
    val hayVentas get() = ordenes > 0

    /** Utilidad bruta = ventas − costo de lo vendido. Null si falta capturar costos. */
    val grossProfit: Double?
        get() {
            // Any line without a unit cost makes profit unknown, even when costOfSales has a
            // value.
            if (missingCostLines > 0) return null
            // With the defaults (cost 0.0, no missing lines), gross profit equals total, e.g. 0.0
            // for an empty summary.
            val cos = costOfSales ?: return null
            return Importes.redondear(total - cos)
        }

    /** Utilidad neta = utilidad bruta − gastos. Null si falta capturar costos. */
    val netProfit: Double?
        get() = grossProfit?.let { Importes.redondear(it - expenseTotal) }
}
