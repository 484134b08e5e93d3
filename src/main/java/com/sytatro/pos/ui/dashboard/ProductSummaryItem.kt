package com.sytatro.pos.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.domain.model.ProductSalesSummary

/**
 * Rows are keyed by productId, so a list holding the same product twice fails, because lazy list
 * keys must be unique.
 */
private val productSummaryItems: LazyListScope.(List<ProductSalesSummary>) -> Unit = { summaries ->
    items(items = summaries, key = { it.productId }) { summary ->
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = summary.productName,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "Código: ${summary.productCode} · Cantidad vendida: ${Formatters.formatQuantity(summary.quantitySold)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Text(text = "Ventas: ${Formatters.formatMoney(summary.totalRevenue)}", style = MaterialTheme.typography.bodyMedium)
            // A null cost shows "Sin calcular" rather than a zero amount.
            val costText = summary.costOfSales?.let { Formatters.formatMoney(it) } ?: "Sin calcular"
            // Profit is checked separately from cost, so either can show a value while the other
            // reads "Sin calcular".
            val profitText = summary.grossProfit?.let { Formatters.formatMoney(it) } ?: "Sin calcular"
            Text(
                text = "Costo: $costText · Ganancia bruta: $profitText",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // Spacer and divider close every row, including the last one.
            Spacer(modifier = Modifier.height(12.dp))
            HorizontalDivider()
        }
    }
}
