package com.sytatro.pos.ui.orders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.domain.model.OrderStatus
import com.sytatro.pos.domain.model.OrderSummary
import com.sytatro.pos.ui.components.DayPickerDialog
import com.sytatro.pos.ui.components.DayStepper
import com.sytatro.pos.ui.components.EmptyState
import com.sytatro.pos.ui.components.FullScreenLoading
import com.sytatro.pos.ui.components.SytaTroTopBar

/** Historial de órdenes de un día: día anterior y siguiente, selector de fecha y detalle al tocar. */
@Composable
fun OrderHistoryScreen(
    viewModel: OrderHistoryViewModel,
    onOrderClick: (Long) -> Unit,
    onBack: () -> Unit,
) {
    val estado by viewModel.estado.collectAsStateWithLifecycle()
    var showDatePicker by remember { mutableStateOf(false) }

    Scaffold(
        topBar = { SytaTroTopBar(title = "Historial de órdenes", onBack = onBack) }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            DayStepper(estado.fecha, viewModel::goToPreviousDay, { showDatePicker = true }, viewModel::goToNextDay)
            val ordenes = estado.ordenes
            when {
                ordenes == null -> FullScreenLoading()
                ordenes.isEmpty() -> EmptyState(
                    title = "No hay órdenes en esta fecha.",
                    icon = Icons.AutoMirrored.Filled.ReceiptLong
                )
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(ordenes, key = { it.id }) { orden ->
                        OrderRow(orden, onClick = { onOrderClick(orden.id) })
                        HorizontalDivider()
                    }
                }
            }
        }
    }

    if (showDatePicker) {
        DayPickerDialog(
            date = estado.fecha,
            onDateSelected = viewModel::onDateSelected,
            onDismiss = { showDatePicker = false }
        )
    }
}

@Composable
private fun OrderRow(orden: OrderSummary, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text("Orden #${orden.id}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                "${DateUtils.formatDateTime(orden.dateTime)} · ${orden.itemCount} artículo(s)" +
                    if (orden.status == OrderStatus.CANCELLED) " · Cancelada" else "",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(Formatters.formatMoney(orden.total), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
}
