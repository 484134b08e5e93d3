/*
 * Shows the product catalogue as a searchable list and turns taps, long presses and menu choices
 * into ProductListViewModel calls or navigation callbacks. The view model's query, product list,
 * selection mode and selected ids are collected as state. A separate one-off events flow feeds the
 * snackbar, which offers a share chooser after an export. Selection mode swaps the normal top bar
 * for a count and a delete action. Both delete paths first set a remembered local flag that opens
 * a ConfirmDialog, and only its confirm button calls the view model. ProductRow only draws a row
 * and reports its clicks back.
 */
package com.sytatro.pos.ui.products

import android.content.Intent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.data.file.FileExportHelper
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.ui.components.ConfirmDialog
import com.sytatro.pos.ui.components.EmptyState
import com.sytatro.pos.ui.components.SytaTroTopBar
import com.sytatro.pos.ui.navigation.AccionAvisos
import com.sytatro.pos.ui.navigation.AccionConfiguracion

/**
 * Catálogo de productos: búsqueda, selección múltiple (pulsación larga) para borrar, borrar todos,
 * exportar a Excel, y accesos a agregar, importar y eliminar por archivo.
 */
@Composable
fun ProductListScreen(
    viewModel: ProductListViewModel,
    onAddProduct: () -> Unit,
    onEditProduct: (Long) -> Unit,
    onImportProducts: () -> Unit,
    onBulkDelete: () -> Unit,
    onOpenMenu: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenNotices: () -> Unit,
    avisosCount: Int,
    bottomBarContent: @Composable () -> Unit,
) {
    // searchQuery is both the field's text and the switch between the two empty-state messages
    // below; a query of only spaces counts as blank.
    val searchQuery by viewModel.searchQuery.collectAsStateWithLifecycle()
    // The screen shows this list exactly as the view model gives it and applies no filter of its
    // own.
    val products by viewModel.products.collectAsStateWithLifecycle()
    // Kept as State holders: the rows read .value inside their click handlers.
    val selectionMode = viewModel.selectionMode.collectAsStateWithLifecycle()
    val selectedIds = viewModel.selectedIds.collectAsStateWithLifecycle()
    // Remembered so recomposition keeps one host; the event collector and the Scaffold's
    // SnackbarHost must use this same instance.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // These three flags live only in remember, so they reset whenever the screen leaves
    // composition; the view model never sees them.
    var showMenu by remember { mutableStateOf(false) }
    var confirmDeleteSelected by remember { mutableStateOf(false) }
    var confirmDeleteAll by remember { mutableStateOf(false) }

    // Keyed on viewModel: the collector starts once per view model instance. It restarts only if a
    // different instance is passed, and it is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        // Each showSnackbar call suspends until the snackbar is dismissed, so the next event is
        // not handled until the current one finishes.
        viewModel.events.collect { value ->
            when (value) {
                is ProductListEvent.Message ->
                    snackbarHostState.showSnackbar(value.text)
                is ProductListEvent.ExportReady -> {
                    // showSnackbar returns ActionPerformed only when the "Compartir" action is
                    // tapped, and Dismissed otherwise.
                    val result = snackbarHostState.showSnackbar("Exportado a Descargas: ${value.fileName}", actionLabel = "Compartir")
                    // The share chooser opens only if the user taps the action; a timeout or a
                    // swipe leaves the file exported but not shared.
                    if (result == SnackbarResult.ActionPerformed) {
                        // Wrapping the share intent in a chooser makes the system ask which app to
                        // use each time, instead of going straight to a default handler.
                        context.startActivity(
                            Intent.createChooser(
                                FileExportHelper.buildShareIntent(value.uri, value.mimeType),
                                "Compartir productos"
                            )
                        )
                    }
                }
            }
        }
    }

    // Which top bar is shown depends on the collected selection mode; the body and the floating
    // button are the same in both modes.
    Scaffold(
        topBar = {
            if (selectionMode.value) {
                // The title counts the selected ids, so three checked rows give "3
                // seleccionado(s)"; back hands control to clearSelection in the view model.
                SytaTroTopBar(
                    title = "${selectedIds.value.size} seleccionado(s)",
                    onBack = viewModel::clearSelection,
                    actions = {
                        IconButton(
                            onClick = { confirmDeleteSelected = true },
                            enabled = selectedIds.value.isNotEmpty(),
                        ) {
                            // The enclosing button is enabled only while at least one id is
                            // selected, so this bar cannot open the confirm dialog for an empty
                            // selection.
                            Icon(Icons.Default.Delete, contentDescription = "Eliminar seleccionados")
                        }
                    },
                )
            } else {
                // Normal mode: the navigation icon opens the menu, and the overflow button expands
                // the DropdownMenu below by setting showMenu.
                SytaTroTopBar(
                    title = "Productos",
                    onNavigationClick = onOpenMenu,
                    actions = {
                        AccionAvisos(avisosCount, onOpenNotices)
                        AccionConfiguracion(onOpenSettings)
                        IconButton(onClick = { showMenu = true }) {
                            Icon(Icons.Default.MoreVert, contentDescription = "Más opciones")
                        }
                        DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                            // Every item first clears showMenu and then acts; otherwise the menu
                            // would stay expanded under the dialog or screen that follows.
                            DropdownMenuItem(
                                text = { Text("Seleccionar") },
                                onClick = { showMenu = false; viewModel.toggleSelectionMode() },
                            )
                            DropdownMenuItem(
                                text = { Text("Importar productos") },
                                onClick = { showMenu = false; onImportProducts() },
                            )
                            DropdownMenuItem(
                                text = { Text("Eliminar por archivo") },
                                onClick = { showMenu = false; onBulkDelete() },
                            )
                            // Export is handed the application context rather than the
                            // composable's own context; this click does nothing else.
                            DropdownMenuItem(
                                text = { Text("Exportar a Excel") },
                                onClick = { showMenu = false; viewModel.exportProducts(context.applicationContext) },
                            )
                            // This item only raises a flag; nothing is deleted until the dialog at
                            // the end of this function is confirmed.
                            DropdownMenuItem(
                                text = { Text("Eliminar todos") },
                                onClick = { showMenu = false; confirmDeleteAll = true },
                            )
                        }
                    },
                )
            }
        },
        bottomBar = bottomBarContent,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddProduct) {
                Icon(Icons.Default.Add, contentDescription = "Agregar producto")
            }
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The field shows searchQuery from the view model, so its text changes only after the
            // view model updates that flow.
            OutlinedTextField(
                value = searchQuery,
                // Passes every query on unchanged, including the empty string.
                onValueChange = { query -> viewModel.onSearchQueryChange(query) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("Buscar por nombre o código") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
            )
            // An empty list with a blank query shows the "no products yet" text; with any
            // non-blank query it shows the no-match text instead.
            if (products.isEmpty()) {
                EmptyState(
                    if (searchQuery.isBlank()) "Aún no hay productos. Usa + para agregar uno." else "Ningún producto coincide con la búsqueda.",
                    icon = Icons.Default.Inventory2,
                )
            } else {
                // weight(1f) gives the list the height left under the search field inside the
                // Column.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Keyed by product id, so a row keeps its place when others are deleted; every
                    // row has the same (null) content type.
                    items(products, key = { it.id }) { product ->
                        val inSelectionMode by selectionMode
                        // Both state values are read during composition, so the row recomposes
                        // when the mode or the selection set changes.
                        val isSelected = product.id in selectedIds.value
                        // The handlers read selectionMode when clicked. A long press outside
                        // selection mode turns it on and selects this product.
                        ProductRow(
                            product = product,
                            inSelectionMode = inSelectionMode,
                            isSelected = isSelected,
                            onClick = {
                                if (selectionMode.value) viewModel.toggleSelected(product.id)
                                else onEditProduct(product.id)
                            },
                            onLongClick = {
                                if (!selectionMode.value) viewModel.toggleSelectionMode()
                                viewModel.toggleSelected(product.id)
                            }
                        )
                        // A divider follows every row, including the last one.
                        HorizontalDivider()
                    }
                }
            }
        }
    }

    // The dialog is composed after the Scaffold, and its count is read from selectedIds on each
    // recomposition, so it follows the selection while the dialog is open.
    if (confirmDeleteSelected) {
        // Both callbacks clear the flag first, so the dialog closes whether or not deleteSelected
        // finishes at once.
        ConfirmDialog(
            title = "Eliminar productos",
            message = "¿Eliminar ${selectedIds.value.size} producto(s)? El historial de ventas ya realizadas se conserva.",
            confirmText = "Eliminar",
            destructive = true,
            onConfirm = { confirmDeleteSelected = false; viewModel.deleteSelected() },
            onDismiss = { confirmDeleteSelected = false },
        )
    }
    // Opened only from the overflow menu, and independent of selection mode and of any current
    // selection.
    if (confirmDeleteAll) {
        // Confirm closes the dialog, then calls deleteAllProducts; dismiss only closes it.
        ConfirmDialog(
            title = "Eliminar todos los productos",
            message = "¿Eliminar todos los productos del catálogo? El historial de ventas ya realizadas se conserva.",
            confirmText = "Eliminar todos",
            destructive = true,
            onConfirm = { confirmDeleteAll = false; viewModel.deleteAllProducts() },
            onDismiss = { confirmDeleteAll = false },
        )
    }
}

/**
 * Fila de un producto: nombre, código y stock, y el precio a la derecha. En modo selección muestra
 * una casilla y resalta la fila elegida.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ProductRow(
    product: Product,
    inSelectionMode: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // combinedClickable sends a tap to onClick and a long press to onLongClick; the caller decides
    // what each one does.
    ListItem(
        modifier = Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick),
        headlineContent = { Text(product.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = {
            Text("${product.code} · stock ${Formatters.formatQuantity(product.stock)}")
        },
        leadingContent = if (inSelectionMode) {
            { Checkbox(checked = isSelected, onCheckedChange = null) }
        } else {
            // Outside selection mode no leading slot is given, so the row has no checkbox space.
            // Inside it, the checkbox has no change handler of its own and only mirrors
            // isSelected, while the row click does the toggling.
            null
        },
        trailingContent = {
            Text(Formatters.formatMoney(product.price), style = MaterialTheme.typography.titleMedium)
        },
        colors = ListItemDefaults.colors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface,
        ),
    )
}
