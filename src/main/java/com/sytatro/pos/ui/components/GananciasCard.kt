/*
 * Renders a period's profit summary as a card with three amount rows, a divider, an emphasized
 * net-profit row and an optional warning. Every amount row goes through FilaImporte, which shows
 * "Sin calcular" instead of a number when the amount is null. The card does no arithmetic: it only
 * displays the caller's values and uses lineasSinCosto to decide whether the warning appears.
 */
package com.sytatro.pos.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sytatro.pos.core.util.Formatters

/**
 * Tarjeta de ganancias de un período.
 *
 * Muestra costo de lo vendido, ganancia bruta, gastos y ganancia neta. Si el período tiene líneas
 * de venta sin costo registrado, informa cuántas y deja claro que la ganancia está sin calcular.
 */
@Composable
fun GananciasCard(
    costoVendido: Double?,
    gananciaBruta: Double?,
    gastos: Double,
    gananciaNeta: Double?,
    lineasSinCosto: Int,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first and then widened to full width.
    Card(modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Ganancias del período",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )

            FilaImporte("Costo de lo vendido", costoVendido)
            FilaImporte("Ganancia bruta", gananciaBruta)
            // Gastos is non-nullable, so this row always shows a formatted amount and never "Sin
            // calcular".
            FilaImporte("Gastos", gastos)

            HorizontalDivider()

            FilaImporte("Ganancia neta", gananciaNeta, destacado = true)

            // Only a positive count shows the warning; zero or a negative count hides it. The
            // nullable rows above still show "Sin calcular" on their own.
            if (lineasSinCosto > 0) {
                Text(
                    "$lineasSinCosto línea(s) de venta sin costo registrado. " +
                        "Las ganancias están sin calcular; no se asume costo cero.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.tertiary,
                )
            }
        }
    }
}

/**
 * Draws one label and amount pair, where destacado only changes size and weight. The label's
 * weight(1f) takes the spare width and pushes the amount to the right edge.
 */
@Composable
private fun FilaImporte(etiqueta: String, valor: Double?, destacado: Boolean = false) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = etiqueta,
            style = if (destacado) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
        // A null amount shows "Sin calcular" in onSurface. A negative amount such as -250.0 is
        // formatted and drawn in the error color, and zero or positive amounts stay onSurface.
        Text(
            text = valor?.let { Formatters.formatMoney(it) } ?: "Sin calcular",
            style = if (destacado) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium,
            fontWeight = if (destacado) FontWeight.Bold else FontWeight.Medium,
            color = if (valor == null) MaterialTheme.colorScheme.onSurface
                    else if (valor < 0) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurface,
        )
    }
}
