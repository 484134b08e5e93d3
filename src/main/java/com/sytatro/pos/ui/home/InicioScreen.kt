/*
 * Renders the home summary from three view model flows: the summary state, an optional update
 * notice and a flag saying whether that notice was dismissed. Control leaves the screen only
 * through callbacks. The drawer, settings and notices actions go to the caller. Range chips call
 * viewModel.onRangoChange, and the close icon calls descartarUpdate. After that the screen just
 * redraws whatever estado emits next. While estado.resumen is null, a loading placeholder takes
 * the place of the whole summary. The private helpers lay out the sales block, label and value
 * rows, and the update card.
 */
package com.sytatro.pos.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.domain.model.AppUpdateInfo
import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.domain.model.ResumenInicio
import com.sytatro.pos.ui.components.FullScreenLoading
import com.sytatro.pos.ui.components.GananciasCard
import com.sytatro.pos.ui.components.SytaTroTopBar
import com.sytatro.pos.ui.navigation.AccionAvisos
import com.sytatro.pos.ui.navigation.AccionConfiguracion

/** Inicio: resumen de ventas del rango elegido, gráfico, ganancias y el aviso de versión nueva. */
@Composable
fun InicioScreen(
    viewModel: InicioViewModel,
    onOpenDrawer: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAvisos: () -> Unit,
    avisosCount: Int,
    bottomBar: @Composable () -> Unit,
) {
    // These calls pass no initial value, so each flow is a StateFlow and its current value is
    // shown before any collection starts; collection runs only while the lifecycle is at least
    // STARTED.
    val estado by viewModel.estado.collectAsStateWithLifecycle()
    val update by viewModel.update.collectAsStateWithLifecycle()
    val updateDescartado by viewModel.updateDescartado.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            SytaTroTopBar(
                title = "Inicio",
                onNavigationClick = onOpenDrawer,
                actions = {
                    AccionAvisos(avisosCount, onOpenAvisos)
                    AccionConfiguracion(onOpenSettings)
                }
            )
        },
        bottomBar = bottomBar
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Discarding only sets a flag, so both are read to hide the notice.
            update?.let { if (!updateDescartado) AvisoActualizacion(it, viewModel::descartarUpdate) }
            // There is one chip for each RangoResumen constant, in declaration order, and the one
            // equal to estado.rango is drawn as selected.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RangoResumen.entries.forEach { rango ->
                    FilterChip(
                        selected = estado.rango == rango,
                        onClick = { viewModel.onRangoChange(rango) },
                        label = { Text(rango.etiqueta) }
                    )
                }
            }
            // Copying into a local is what lets the else branch use resumen as non-null; a
            // property read through the delegated estado could not be smart-cast.
            val resumen = estado.resumen
            // The range chips stay above the placeholder, so the range can still be changed while
            // a summary is loading.
            if (resumen == null) {
                FullScreenLoading()
            } else {
                TarjetaViva { ContenidoVentas(resumen) }
                // The profit card takes the summary's totals unchanged, and missingCostLines goes
                // in as the count of lines that had no cost.
                GananciasCard(
                    costoVendido = resumen.costOfSales,
                    gananciaBruta = resumen.grossProfit,
                    gastos = resumen.expenseTotal,
                    gananciaNeta = resumen.netProfit,
                    lineasSinCosto = resumen.missingCostLines,
                )
                // An empty best-seller list shows neither the heading nor any rows.
                if (resumen.masVendidos.isNotEmpty()) {
                    Text("Más vendidos", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // Each row puts the product name and formatted quantity joined by "×" on the
                    // left, and the formatted revenue on the right.
                    resumen.masVendidos.forEach { producto ->
                        FilaImporte(
                            "${producto.productName} × ${Formatters.formatQuantity(producto.quantitySold)}",
                            Formatters.formatMoney(producto.totalRevenue)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the range label, the money total, the order count and the cash and transfer amounts.
 * Either the chart or a no-sales message follows, chosen by resumen.hayVentas rather than by the
 * count or the total.
 */
@Composable
private fun ContenidoVentas(resumen: ResumenInicio) {
    Text("Ventas · ${resumen.rango.etiqueta}", style = MaterialTheme.typography.titleMedium)
    Text(Formatters.formatMoney(resumen.total), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
    FilaImporte("Órdenes", resumen.ordenes.toString())
    FilaImporte("Efectivo", Formatters.formatMoney(resumen.efectivo))
    FilaImporte("Transferencia", Formatters.formatMoney(resumen.transferencia))
    if (resumen.hayVentas) {
        GraficoVentas(resumen.serie, Modifier.padding(top = 12.dp))
    } else {
        Text(
            "Sin ventas en este período.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
}

/**
 * The label takes all leftover width through weight(1f), so a long product name wraps inside it
 * and the value keeps its natural width at the right edge.
 */
@Composable
private fun FilaImporte(etiqueta: String, valor: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(etiqueta, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(valor, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The card shows the version title and one bullet line per note, so an empty notes list leaves
 * only the title; the close icon runs onDescartar.
 */
@Composable
private fun AvisoActualizacion(update: AppUpdateInfo, onDescartar: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    ) {
        // There is no end padding here, so the IconButton's own touch area sits against the card's
        // right edge; the text column adds 8.dp more at the top than the icon gets.
        Row(modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 16.dp), verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f).padding(top = 8.dp)) {
                Text(
                    "Versión ${update.latestVersion} disponible",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                update.notes.forEach { Text("• $it", style = MaterialTheme.typography.bodyMedium) }
            }
            IconButton(onClick = onDescartar) {
                // Icono de cierre del aviso
                Icon(Icons.Default.Close, contentDescription = "Ocultar aviso")
            }
        }
    }
}
