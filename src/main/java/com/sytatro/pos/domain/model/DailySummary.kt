package com.sytatro.pos.domain.model

import com.sytatro.pos.core.util.Importes

data class DailySummary(
    val products: List<ProductSalesSummary>,
    val orderCount: Int,
    val grossRevenue: Double,
    val cashRevenue: Double = 0.0,
    val transferRevenue: Double = 0.0,
    val expenses: List<Expense> = emptyList(),
) {
    /**
     * Líneas vendidas sin costo: con alguna, el costo de ventas y el lucro
     * bruto y neto quedan como desconocidos (null), no como un valor a medias.
     */
    val missingCostLines: Int get() = products.sumOf { it.missingCostLines }

    /**
     * A single line without cost makes this null, and the null carries through grossProfit and
     * netProfit.
     */
    val costOfSales: Double? get() =
        if (missingCostLines > 0) null else Importes.redondear(products.sumOf { it.totalCost })

    val grossProfit: Double? get() = costOfSales?.let { Importes.redondear(grossRevenue - it) }

    val expenseTotal: Double get() = Importes.redondear(expenses.sumOf { it.amount })

    /**
     * For example, a gross profit of 200 with 50 in expenses gives 150.
     */
    val netProfit: Double? get() = grossProfit?.let { Importes.redondear(it - expenseTotal) }
}
