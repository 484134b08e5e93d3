package com.sytatro.pos.ui.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.ui.components.ConfirmDialog
import com.sytatro.pos.ui.components.EmptyState
import com.sytatro.pos.ui.components.SytaTroPrimaryButton
import com.sytatro.pos.ui.components.SytaTroTopBar
import com.sytatro.pos.ui.components.QuantityStepper

/**
 * Carrito de la venta en curso.
 *
 * Lista de líneas, con cantidad editable (el aumento se
 * limita al stock del producto), eliminar ítem, vaciar
 * carrito y el panel de cobro, pegado a la parte inferior
 * con un alto máximo del 66 % de la pantalla
 * (`heightIn(max)`), mientras la lista de líneas scrollea
 * en el espacio restante.
 *
 * Feedback de cobro:
 * - **Error** → `errorMessage` → Snackbar + `dismissError()`.
 * - **Info** → `infoMessage` → Snackbar + `dismissInfoMessage()`.
 * - **Éxito** → NO hay Snackbar: el diálogo de venta
 *   finalizada es el confirmador principal. →
 *   `saleClosed` (one-shot) → `consumeSaleClosed()` y
 *   `onFinalized`.
 */
@Composable
fun CartScreen(
    viewModel: SalesViewModel,
    onFinalized: () -> Unit,
    onBack: () -> Unit,
) {
    val items by viewModel.cartItems.collectAsStateWithLifecycle()
    val finalizando by viewModel.isFinalizing.collectAsStateWithLifecycle()
    val error by viewModel.errorMessage.collectAsStateWithLifecycle()
    val saleClosed by viewModel.saleClosed.collectAsStateWithLifecycle()
    val infoMessage by viewModel.infoMessage.collectAsStateWithLifecycle()
    val isPrinting by viewModel.isPrinting.collectAsStateWithLifecycle()

    // remember state does not survive a configuration change. After a rotation, any open clear or
    // cash dialog comes back closed.
    val snackbarHost = remember { SnackbarHostState() }
    val showClearDialog = remember { mutableStateOf(false) }
    // Panel de medios de cobro.
    val cobro by viewModel.cobro.collectAsStateWithLifecycle()
    val pagadoTexto by viewModel.pagadoTexto.collectAsStateWithLifecycle()
    // Diálogo del Contador de efectivo.
    val showCashDialog = remember { mutableStateOf(false) }

    // Error a Snackbar y vuelta al estado base (sin mensajes
    // acumulados).
    LaunchedEffect(error) {
        // showSnackbar suspends until the snackbar is dismissed or times out, and only then is
        // dismissError called. Resetting to null lets the same text fire again later. If the
        // effect is cancelled first, because the key changes or the screen leaves composition,
        // dismissError is never reached.
        error?.let {
            snackbarHost.showSnackbar(it)
            viewModel.dismissError()
        }
    }
    LaunchedEffect(infoMessage) {
        // Works like the error effect: the message stays set until the snackbar finishes, and the
        // reset lets a repeated message show again.
        infoMessage?.let {
            snackbarHost.showSnackbar(it)
            viewModel.dismissInfoMessage()
        }
    }
    // Éxito: cerrar el evento (one-shot) y avisar con
    // onFinalized.
    LaunchedEffect(saleClosed) {
        // The event is consumed before onFinalized runs, so a recomposition with saleClosed still
        // true cannot call onFinalized a second time.
        if (saleClosed) {
            viewModel.consumeSaleClosed()
            onFinalized()
        }
    }

    Scaffold(
        topBar = {
            SytaTroTopBar(
                "Carrito",
                onBack = onBack,
                actions = {
                    if (items.isNotEmpty()) {
                        // The clear action is offered only while the cart has lines.
                        IconButton(
                            onClick = { showClearDialog.value = true },
                        ) {
                            Icon(
                                Icons.Default.Delete,
                                contentDescription = "Vaciar carrito",
                            )
                        }
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHost) },
    ) { padding ->
        // El panel de cobro ocupa como MÁXIMO el 66 % de la
        // altura disponible y queda pegado a la parte inferior.
        // Las líneas scrollean dentro de su LazyColumn. El
        // máximo usa la altura REAL disponible (constraints del
        // Box, ya sin el padding de Scaffold ni imePadding) vía
        // BoxWithConstraints.
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding(),
        ) {
            // This is relative to the space left after the Scaffold padding and the keyboard
            // inset. For example, 600.dp available gives a panel of at most 396.dp. The list keeps
            // the rest.
            val panelMaxHeight = maxHeight * 0.66f
            Column(Modifier.fillMaxSize()) {
            if (items.isEmpty()) {
                // The empty column takes all the space. EmptyState takes the free height inside
                // it, which keeps the button at the bottom.
                Column(Modifier.weight(1f)) {
                    EmptyState(
                        "El carrito está vacío.",
                        modifier = Modifier.weight(1f),
                        icon = Icons.Default.ShoppingCart,
                    )
                    // Botón para volver a buscar productos.
                    SytaTroPrimaryButton(
                        text = "Buscar productos",
                        onClick = onBack,
                        modifier = Modifier.padding(
                            horizontal = 16.dp,
                            vertical = 24.dp,
                        ),
                        leadingIcon = Icons.Default.Search,
                    )
                }
            } else {
                // Líneas del carrito: la lista ocupa todo el
                // espacio libre y scrollea si no entra; el panel
                // de cobro queda pegado abajo.
                LazyColumn(Modifier.weight(1f)) {
                    // Aviso cuando alguna línea del carrito no
                    // tiene costo cargado: visible, NO bloquea.
                    if (items.any { it.product.cost == null }) {
                        // This warning is an inline Snackbar inside the list, not the host, so it
                        // scrolls with the rows and never auto-dismisses. It only shows while some
                        // line has a null cost.
                        item {
                            Snackbar(Modifier.padding(16.dp)) {
                                Text(
                                    "Hay productos sin precio cargado; la " +
                                        "ganancia estimada considera solo los " +
                                        "que sí tienen precio.",
                                )
                            }
                        }
                    }
                    // Product id is the key, so each product must appear at most once in the cart.
                    // LazyColumn throws on duplicate keys. The key also keeps row state attached
                    // to the right product when lines are removed.
                    items(items, key = { it.product.id }) { item ->
                        CartRow(
                            item = item,
                            onDecrease = { viewModel.decrementQuantity(item.product.id) },
                            onIncrease = { viewModel.incrementQuantity(item.product.id) },
                            onQuantityChange = {
                                viewModel.setQuantity(item.product.id, it)
                            },
                            onRemove = { viewModel.removeFromCart(item.product.id) },
                        )
                        // The divider is drawn inside each item, so the last row has one too.
                        HorizontalDivider()
                    }
                }
                // Total: suma de los subtotales de las líneas.
                val total = items.sumOf { it.subtotal }
                // Panel de cobro, con alto máximo del 66 %.
                PanelCobro(
                    total = total,
                    state = cobro,
                    pagadoTexto = pagadoTexto,
                    finalizando = finalizando,
                    onPagadoChange = viewModel::onPagadoChange,
                    onMetodoPagoChange = viewModel::onMetodoPagoChange,
                    onAbrirContadorEfectivo = { showCashDialog.value = true },
                    onNombreCompradorChange = viewModel::onNombreCompradorChange,
                    onCiCompradorChange = viewModel::onCiCompradorChange,
                    onReferenciaChange = viewModel::onReferenciaChange,
                    onConfirmar = viewModel::finalizeSale,
                    modifier = Modifier.heightIn(max = panelMaxHeight),
                )

                // Contador de efectivo: el monto contado se pasa
                // a onEfectivoContado.
                if (showCashDialog.value) {
                    // The counter gets the same total as the panel, so both work from one figure.
                    // Its result only reaches the ViewModel through onEfectivoContado.
                    CashCounterDialog(
                        totalVenta = total,
                        onAceptar = { monto ->
                            viewModel.onEfectivoContado(monto)
                            showCashDialog.value = false
                        },
                        onDismiss = { showCashDialog.value = false },
                    )
                }
            }
            }
        }
    }

    // Confirmación de "Vaciar carrito".
    if (showClearDialog.value) {
        // The dialog is closed before the cart is cleared. Either order hides the button, because
        // it depends on items.
        ConfirmDialog(
            title = "Vaciar carrito",
            message = "¿Quitar todos los productos del carrito? " +
                "La venta no se registrará.",
            confirmText = "Vaciar",
            onConfirm = {
                showClearDialog.value = false
                viewModel.clearCart()
            },
            onDismiss = { showClearDialog.value = false },
            destructive = true,
        )
    }

    // Venta finalizada: imprimir el ticket o cerrar la venta;
    // ambas acciones se bloquean mientras se imprime.
    val finalizedOrderId by viewModel.finalizedOrderId.collectAsStateWithLifecycle()
    // The finished dialog follows finalizedOrderId, not saleClosed. It stays up until closeSale,
    // even after saleClosed has been consumed.
    if (finalizedOrderId != null) {
        // While printing, a back press or an outside tap does nothing, so the sale cannot be
        // closed in the middle of a print.
        AlertDialog(
            onDismissRequest = { if (!isPrinting) viewModel.closeSale() },
            title = { Text("¡Venta finalizada!") },
            text = { Text("La venta se registró correctamente.") },
            confirmButton = {
                TextButton(
                    onClick = viewModel::printFinalizedTicket,
                    enabled = !isPrinting,
                ) {
                    // The button is disabled and its label changes while printing. Without that, a
                    // second tap could start another print.
                    Text(if (isPrinting) "Imprimiendo…" else "Imprimir ticket")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = viewModel::closeSale,
                    enabled = !isPrinting,
                ) { Text("Nueva venta") }
            },
        )
    }
}

@Composable
private fun CartRow(
    item: CartItem,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    onQuantityChange: (Double) -> Unit,
    onRemove: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The name takes the flexible width and is ellipsized. This keeps the subtotal on the
            // right always fully visible.
            Text(
                item.product.name,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(12.dp))
            Text(
                Formatters.formatMoney(item.subtotal),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // This shows quantity × unit price, for example "2 × $150". The subtotal above comes
            // from item.subtotal and is not recomputed here.
            Text(
                "${Formatters.formatQuantity(item.quantity)} × " +
                    Formatters.formatMoney(item.product.price),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            QuantityStepper(
                value = item.quantity,
                onDecrease = onDecrease,
                onIncrease = onIncrease,
                // El aumento se limita al stock del producto.
                increaseEnabled = item.quantity < item.product.stock,
                onQuantityChange = onQuantityChange,
            )
            IconButton(
                onClick = onRemove,
            ) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Quitar",
                )
            }
        }
    }
}
