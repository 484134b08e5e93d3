/*
 * Shows one order read from the view model's state flow: a loading indicator, a full-screen error
 * when there is no order, or the order's lines, payment details and total. Transient error and
 * info messages go to a snackbar and are cleared through dismissError and dismissInfo after
 * showing. The top bar offers reprinting and deletion only when an order is loaded. Deletion is a
 * two-step path: the icon opens a confirm dialog, confirming calls deleteOrder, and once
 * state.deleted turns true the caller is notified through onDeleted.
 */
package com.sytatro.pos.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.domain.model.OrderItem
import com.sytatro.pos.domain.model.PaymentMethod
import com.sytatro.pos.ui.components.ConfirmDialog
import com.sytatro.pos.ui.components.EmptyState
import com.sytatro.pos.ui.components.FullScreenLoading
import com.sytatro.pos.ui.components.SytaTroTopBar

// Pantalla de detalle de una orden: líneas, total y forma de pago
// (efectivo con recibido y vuelto, o transferencia bancaria). Orden inexistente → mensaje de error.
@Composable
fun OrderDetailScreen(
    model: OrderDetailViewModel,
    onDeleted: () -> Unit,
    onBack: () -> Unit
) {
    // Collects only while the lifecycle is at least STARTED; each new state value triggers
    // recomposition of everything below.
    val state by model.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Held with remember, not rememberSaveable, so an open dialog survives recomposition but is
    // closed again after a configuration change.
    var showDeleteDialog by remember { mutableStateOf(false) }

    // Tras eliminar la orden se avisa al llamador.
    LaunchedEffect(state.deleted) { if (state.deleted) onDeleted() }

    // Mensajes transitorios en el snackbar; pero un error bloqueante (orden inexistente) se muestra en
    // la pantalla, no como snackbar.
    val errorMessage = state.errorMessage
    // Keyed on the message text, so the effect reruns only when the text changes. With no order
    // the message stays in state and EmptyState shows it instead. showSnackbar suspends until the
    // snackbar goes away, so dismissError runs afterwards. If the key changes first, the effect is
    // cancelled and that dismiss call is skipped.
    LaunchedEffect(errorMessage) {
        if (errorMessage != null && state.order != null) {
            snackbarHostState.showSnackbar(errorMessage)
            model.dismissError()
        }
    }
    val infoMessage = state.infoMessage
    // Same pattern as the error effect but without the order check, so info messages always go to
    // the snackbar.
    LaunchedEffect(infoMessage) {
        if (infoMessage != null) {
            snackbarHostState.showSnackbar(infoMessage)
            model.dismissInfo()
        }
    }

    Scaffold(
        topBar = {
            SytaTroTopBar(
                title = "Detalle de orden",
                onBack = onBack,
                actions = {
                    if (state.order != null) {
                        // Disabled while state.isPrinting is true, which blocks starting another
                        // print from this button until the state clears.
                        IconButton(onClick = model::printTicket, enabled = !state.isPrinting) {
                            Icon(Icons.Filled.Print, contentDescription = "Imprimir de nuevo")
                        }
                        // Only opens the confirm dialog; nothing is deleted until onConfirm runs.
                        IconButton(onClick = { showDeleteDialog = true }, enabled = !state.isDeleting) {
                            Icon(Icons.Filled.Delete, contentDescription = "Eliminar orden")
                        }
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        val order = state.order
        // Branch order matters: isLoading is checked first, so a missing order or error text is
        // not shown while loading.
        when {
            state.isLoading -> FullScreenLoading(Modifier.padding(innerPadding))
            // Uses the state's error text when present, otherwise the fixed not-found message.
            order == null -> EmptyState(state.errorMessage ?: "No se encontró la orden.", Modifier.padding(innerPadding))
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(16.dp)
            ) {
                Text("Orden #${order.id}", style = MaterialTheme.typography.headlineSmall)
                Text(
                    DateUtils.formatDateTime(order.dateTime),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(16.dp))

                // weight(1f) gives the list the leftover height, keeping the payment block and
                // total visible below it. Keys come from item ids, and LazyColumn requires them to
                // be unique.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    items(order.items, key = { it.id }) { item -> OrderItemContent(item) }
                }

                Column(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
                    FilaDato("Forma de pago", order.paymentMethod.etiqueta)
                    // Transfer orders list only the buyer fields that are not blank. Any other
                    // method shows received and change only when amountPaid is above zero. For
                    // example, amountPaid 0 hides both rows. The change shown is order.change as
                    // stored, not computed here.
                    if (order.paymentMethod == PaymentMethod.TRANSFER) {
                        if (order.buyerName.isNotBlank()) FilaDato("Comprador", order.buyerName)
                        if (order.buyerId.isNotBlank()) FilaDato("Carné de identidad", order.buyerId)
                        if (order.bankReference.isNotBlank()) FilaDato("Referencia", order.bankReference)
                    } else if (order.amountPaid > 0) {
                        FilaDato("Recibido", Formatters.formatMoney(order.amountPaid))
                        FilaDato("Vuelto", Formatters.formatMoney(order.change))
                    }
                }

                // SpaceBetween pushes the label to the left edge and the formatted total to the
                // right.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text("Total", style = MaterialTheme.typography.titleLarge)
                    Text(
                        Formatters.formatMoney(order.total),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }

    // Drawn after the Scaffold so it layers over the screen. It requires a loaded order, and
    // onConfirm closes the dialog before calling deleteOrder.
    if (showDeleteDialog && state.order != null) {
        ConfirmDialog(
            title = "Eliminar orden",
            message = "¿Eliminar la orden #${state.order?.id}? Dejará de contar en el resumen de ventas y los productos volverán al stock. Esta acción no se puede deshacer.",
            confirmText = "Eliminar",
            destructive = true,
            onConfirm = { showDeleteDialog = false; model.deleteOrder() },
            onDismiss = { showDeleteDialog = false }
        )
    }
}

/** Línea de la orden: producto, código, cantidad por precio unitario y subtotal. */
@Composable
private fun OrderItemContent(item: OrderItem) {
    // One order line: the name and detail column takes weight 1f so the subtotal keeps its natural
    // width on the right.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(item.productName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            // Shows code, quantity and unit price, for example "code · qty × price". The subtotal
            // on the right is read from the item, not multiplied here.
            Text(
                "${item.productCode} · ${Formatters.formatQuantity(item.quantity)} × ${Formatters.formatMoney(item.unitPrice)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Text(Formatters.formatMoney(item.subtotal), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Label-value row: the label sits left in the muted color and the value sits right, bold and
 * end-aligned, so wrapped values stay flush right.
 */
@Composable
private fun FilaDato(etiqueta: String, valor: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(etiqueta, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(
            valor,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End
        )
    }
}
