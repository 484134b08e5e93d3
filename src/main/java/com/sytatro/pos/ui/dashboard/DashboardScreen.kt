/*
 * Daily report screen fed by DashboardViewModel. estado supplies the day and its summary, and the
 * day changes through the stepper arrows or the date dialog, each of which calls back into the
 * view model. The summary fills a lazy list: a header item of totals and profits, then one keyed
 * row per product. Export asks the view model to write the file, and one-shot events come back
 * through DashboardEventCollector, which shows snackbars and, for a finished export, offers to
 * share the file.
 */
package com.sytatro.pos.ui.dashboard

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.data.file.FileExportHelper
import com.sytatro.pos.domain.model.ProductSalesSummary
import com.sytatro.pos.ui.components.DayPickerDialog
import com.sytatro.pos.ui.components.DayStepper
import com.sytatro.pos.ui.components.FullScreenLoading
import com.sytatro.pos.ui.components.GananciasCard
import com.sytatro.pos.ui.components.SytaTroTopBar
import com.sytatro.pos.ui.navigation.AccionAvisos
import com.sytatro.pos.ui.navigation.AccionConfiguracion
import kotlinx.coroutines.flow.FlowCollector

/** Reporte diario: totales por forma de pago, ganancias, ventas por producto y exportación a Excel. */
@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel,
    onMenuClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onNoticeClick: () -> Unit,
    avisosCount: Int,
    bottomBar: @Composable () -> Unit,
) {
    // Collected with the lifecycle, so the view model's state updates the screen only while it is
    // at least started.
    val estado by viewModel.estado.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Dialog visibility is local UI state held with remember, not rememberSaveable, so it resets
    // if the screen is recreated.
    var showDatePicker by remember { mutableStateOf(false) }

    LaunchedEffect(viewModel) {
        // Keyed on the view model; one collector instance handles every event in turn until this
        // screen leaves composition.
        viewModel.events.collect(DashboardEventCollector(snackbarHostState, context))
    }

    Scaffold(
        topBar = {
            SytaTroTopBar(
                title = "Reportes",
                onNavigationClick = onMenuClick,
                actions = {
                    AccionAvisos(avisosCount, onNoticeClick)
                    AccionConfiguracion(onSettingsClick)
                    IconButton(onClick = { viewModel.exportSummary(context.applicationContext) }) {
                        // Export runs in the view model with the application context, which
                        // outlives this screen; the result arrives as an ExportReady event.
                        Icon(Icons.Default.FileDownload, contentDescription = "Exportar a Excel")
                    }
                }
            )
        },
        bottomBar = bottomBar,
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The arrows go straight to the view model; the middle button only sets the local flag
            // that shows the date dialog.
            DayStepper(estado.fecha, viewModel::goToPreviousDay, { showDatePicker = true }, viewModel::goToNextDay)
            // Read once, so the null check and the list below use the same summary.
            val resumen = estado.resumen
            // A null summary is treated as still loading, and the spinner fills the space below
            // the stepper.
            if (resumen == null) {
                FullScreenLoading()
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // One header item holds both cards, the section title and the empty note;
                    // product rows follow it as separate keyed items.
                    item {
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Only the day's total is destacado; the other figures are plain
                                // rows, with cash and transfer shown on their own lines.
                                FilaTotal("Ventas del día", Formatters.formatMoney(resumen.grossRevenue), destacado = true)
                                FilaTotal("Órdenes", resumen.orderCount.toString())
                                FilaTotal("Efectivo", Formatters.formatMoney(resumen.cashRevenue))
                                FilaTotal("Transferencia", Formatters.formatMoney(resumen.transferRevenue))
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        // Cost, profit, expense and missing-cost figures are passed straight from
                        // the summary; nothing is recomputed on this screen.
                        GananciasCard(
                            costoVendido = resumen.costOfSales,
                            gananciaBruta = resumen.grossProfit,
                            gastos = resumen.expenseTotal,
                            gananciaNeta = resumen.netProfit,
                            lineasSinCosto = resumen.missingCostLines,
                        )
                        Spacer(Modifier.height(16.dp))
                        Text("Ventas por producto", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        // With no products the note stays inside the header, since
                        // productSummaryItems then adds no rows.
                        if (resumen.products.isEmpty()) {
                            Text(
                                "No hay ventas en esta fecha.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(vertical = 12.dp)
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                    // Expands into one item per product summary, under the key rule described
                    // above productSummaryItems.
                    productSummaryItems(resumen.products)
                }
            }
        }
    }

    if (showDatePicker) {
        // DayPickerDialog also calls onDismiss after a selection, so the flag is cleared whichever
        // button closes it.
        DayPickerDialog(
            date = estado.fecha,
            onDateSelected = viewModel::onDateSelected,
            onDismiss = { showDatePicker = false }
        )
    }
}

/**
 * Label on the left and value on the right. destacado enlarges both and bolds the value; otherwise
 * the value is semibold.
 */
@Composable
private fun FilaTotal(etiqueta: String, valor: String, destacado: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(etiqueta, style = if (destacado) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium)
        Text(
            valor,
            style = if (destacado) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyMedium,
            fontWeight = if (destacado) FontWeight.Bold else FontWeight.SemiBold
        )
    }
}

/**
 * Rows are keyed by productCode, so a list holding the same product twice fails, because lazy list
 * keys must be unique.
 */
private val productSummaryItems: LazyListScope.(List<ProductSalesSummary>) -> Unit = { summaries ->
    items(items = summaries, key = { it.productCode }) { summary ->
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each row shows the name, then code and quantity, then sales, then a line with cost
            // and gross profit.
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
            // Cost and profit share one small, muted line after the sales line.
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

/**
 * Passes view-model events to the UI, holding the snackbar host and the context captured from the
 * composition that started collection.
 */
private class DashboardEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context
) : FlowCollector<DashboardEvent> {
    /**
     * Each event is handled fully before the next one is received, since emit suspends in
     * showSnackbar.
     */
    override suspend fun emit(value: DashboardEvent) {
        when (value) {
            is DashboardEvent.ExportReady -> {
                // showSnackbar suspends until the snackbar is dismissed or its action is tapped,
                // so the next event waits until this one is finished.
                val result = snackbarHostState.showSnackbar(
                    message = "Exportado a Descargas: ${value.fileName}",
                    actionLabel = "Compartir"
                )
                // Only tapping the action opens the share chooser; a timeout or swipe leaves the
                // exported file untouched.
                if (result == SnackbarResult.ActionPerformed) {
                    // The share intent is built from the uri and MIME type carried in the event,
                    // so the file offered is the one that was exported.
                    val shareIntent = FileExportHelper.buildShareIntent(value.uri, value.mimeType)
                    // The chooser, titled Compartir resumen, lets the user pick the app that
                    // receives the file.
                    context.startActivity(Intent.createChooser(shareIntent, "Compartir resumen"))
                }
            }
            is DashboardEvent.Message -> snackbarHostState.showSnackbar(value.text)
        }
    }
}
