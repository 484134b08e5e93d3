/*
 * Lets the seller find products and add them to the cart through SalesViewModel. A blank query
 * shows today's top sellers, or a hint when there are none; a non-blank query shows the search
 * results or a no-match message. Every row tap calls addToCart with that row's product. The cart
 * is opened from the top bar, whose badge shows the count the caller passes in. Error and info
 * messages share one snackbar host, and each is dismissed in the view model once its snackbar
 * closes.
 */
package com.sytatro.pos.ui.sales

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.ui.components.EmptyState
import com.sytatro.pos.ui.components.SytaTroTopBar

/**
 * Ventas: búsqueda de productos por nombre o código y, sin búsqueda, los más vendidos de hoy.
 * Tocar un producto lo agrega al carrito; el carrito se abre desde la barra superior, con las
 * unidades que lleva.
 */
@Composable
fun SalesScreen(
    vm: SalesViewModel,
    onOpenCart: () -> Unit,
    cartCount: Int,
    onOpenMenu: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenNotices: () -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    val searchQuery by vm.searchQuery.collectAsStateWithLifecycle()
    val searchResults by vm.searchResults.collectAsStateWithLifecycle()
    val topSellers by vm.topSellers.collectAsStateWithLifecycle()
    // error and infoMessage each hold at most one message, and null means there is nothing to
    // show.
    val error by vm.errorMessage.collectAsStateWithLifecycle()
    val infoMessage by vm.infoMessage.collectAsStateWithLifecycle()
    // Keeps the cart snapshot current while Ventas shows, as CartScreen does: addToCart counts from it.
    vm.cartItems.collectAsStateWithLifecycle()
    // Remembered so both message effects and the Scaffold use the same host across recompositions.
    val snackbarHost = remember { SnackbarHostState() }

    // Como en el carrito: cada mensaje va a un Snackbar y se descarta al terminar.
    LaunchedEffect(error) {
        // The effect restarts whenever error changes. dismissError runs only after showSnackbar
        // returns, so the message stays in the view model while it is on screen.
        error?.let {
            snackbarHost.showSnackbar(it)
            vm.dismissError()
        }
    }
    // SnackbarHostState shows one snackbar at a time, so an error and an info message that arrive
    // together are shown one after the other.
    LaunchedEffect(infoMessage) {
        infoMessage?.let {
            snackbarHost.showSnackbar(it)
            vm.dismissInfoMessage()
        }
    }

    Scaffold(
        topBar = {
            SytaTroTopBar(
                "Ventas",
                onNavigationClick = onOpenMenu,
                actions = {
                    IconButton(onClick = onOpenNotices) {
                        Icon(Icons.Default.Notifications, contentDescription = "Avisos")
                    }
                    IconButton(onClick = onOpenSettings) {
                        Icon(Icons.Default.Settings, contentDescription = "Configuración")
                    }
                    IconButton(onClick = onOpenCart) {
                        // The badge appears only for a positive count; zero shows the bare cart
                        // icon.
                        BadgedBox(badge = { if (cartCount > 0) Badge { Text(cartCount.toString()) } }) {
                            Icon(Icons.Default.ShoppingCart, contentDescription = "Carrito")
                        }
                    }
                },
            )
        },
        bottomBar = bottomBar,
        snackbarHost = { SnackbarHost(snackbarHost) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = searchQuery,
                // Hands each search text change unchanged to the view model.
                onValueChange = { query -> vm.onSearchQueryChange(query) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("Buscar por nombre o código") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
            )
            // isBlank means a query of only spaces still shows the top sellers, not the search
            // results.
            if (searchQuery.isBlank()) {
                if (topSellers.isEmpty()) {
                    EmptyState("Busca un producto para agregarlo al carrito.", icon = Icons.Default.Search)
                } else {
                    // Receives the product when called, unlike the rows below, which bind one.
                    MasVendidosHoy(topSellers, onAgregar = { product -> vm.addToCart(product) }, Modifier.weight(1f))
                }
            } else if (searchResults.isEmpty()) {
                EmptyState("Ningún producto coincide con la búsqueda.", icon = Icons.Default.Inventory2)
            } else {
                // weight(1f) makes the results list take the height left below the search field.
                LazyColumn(Modifier.weight(1f)) {
                    // No key: rows are keyed by position.
                    items(searchResults) { product ->
                        // Captures this row's product, so a tap adds that exact product.
                        SalesProductRow(product, { vm.addToCart(product) })
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}

/**
 * Puts a header item before the product rows in one LazyColumn, so the header scrolls away with
 * the list.
 */
@Composable
private fun MasVendidosHoy(productos: List<Product>, onAgregar: (Product) -> Unit, modifier: Modifier = Modifier) {
    LazyColumn(modifier) {
        item {
            Text(
                "Más vendidos hoy",
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
        // Each row wraps onAgregar in a lambda bound to its own product, so every row passes the
        // right product upward.
        items(productos) { product ->
            SalesProductRow(product, { onAgregar(product) })
            HorizontalDivider()
        }
    }
}

/** Fila de un producto para vender: nombre, código y stock, y el precio a la derecha. */
@Composable
private fun SalesProductRow(product: Product, onClick: () -> Unit) {
    // The whole row is clickable and calls onClick with no argument; the caller binds which
    // product the tap adds.
    ListItem(
        modifier = Modifier.clickable(onClick = onClick),
        headlineContent = { Text(product.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = {
            Text("${product.code} · stock ${Formatters.formatQuantity(product.stock)}")
        },
        trailingContent = {
            Text(Formatters.formatMoney(product.price), style = MaterialTheme.typography.titleMedium)
        },
    )
}
