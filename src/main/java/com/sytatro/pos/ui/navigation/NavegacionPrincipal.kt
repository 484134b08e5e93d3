/*
 * Builds the main navigation pieces in Compose: a bottom bar, the side drawer's content, and two
 * top-bar action buttons. Each function keeps no state of its own. The caller passes in the
 * current destination, the counts and the callbacks, and taps go back out only through those
 * callbacks. The bottom bar draws one item per DestinoPrincipal entry and ignores taps on the item
 * that is already selected. The drawer shows its fixed options, with configuration placed apart at
 * the end.
 */
package com.sytatro.pos.ui.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sytatro.pos.core.util.Formatters

/**
 * Barra con los destinos principales. El destino de ventas muestra una insignia con
 * [unidadesEnCarrito] cuando es mayor que cero.
 *
 * [containerColor] y [contentColor] permiten al llamador fijar el fondo y el contenido de la
 * barra; por defecto se toman del tema.
 */
@Composable
fun BarraNavegacionPrincipal(
    principal: DestinoPrincipal,
    unidadesEnCarrito: Double,
    onSeleccionar: (DestinoPrincipal) -> Unit,
    containerColor: Color = MaterialTheme.colorScheme.background,
    contentColor: Color = MaterialTheme.colorScheme.onBackground,
) {
    NavigationBar(
        containerColor = containerColor,
        contentColor = contentColor,
    ) {
        // Items appear in the order of the enum's entries, so reordering the enum reorders the
        // tabs. The remembered click lambda is keyed on seleccionado, so it is rebuilt whenever
        // selection changes and never acts on a stale selection state.
        DestinoPrincipal.entries.forEach { destino ->
            val seleccionado = destino == principal
            // Volver a tocar la pestaña ya seleccionada no hace nada.
            val alSeleccionar = remember(seleccionado, onSeleccionar, destino) {
                { if (!seleccionado) onSeleccionar(destino) }
            }
            // The selected icon uses onSecondaryContainer so it contrasts with the
            // secondaryContainer indicator behind it. The selected label uses the caller's
            // contentColor, and unselected icon and label both drop to 65% alpha of that color.
            NavigationBarItem(
                selected = seleccionado,
                onClick = alSeleccionar,
                icon = {
                    if (destino == DestinoPrincipal.VENTAS && unidadesEnCarrito > 0.0) {
                        // Only the sales destination gets a badge, and only for a strictly
                        // positive quantity. The value is a Double so fractional amounts such as
                        // 1.5 reach Formatters unchanged. A quantity of 0.0 or less falls through
                        // to the plain icon.
                        BadgedBox(badge = { Badge { Text(Formatters.formatQuantity(unidadesEnCarrito)) } }) {
                            // The content description is null because the always-visible label
                            // next to the icon carries the meaning.
                            Icon(destino.icono, contentDescription = null)
                        }
                    } else {
                        Icon(destino.icono, contentDescription = null)
                    }
                },
                label = { Text(destino.etiqueta, maxLines = 1, style = MaterialTheme.typography.labelSmall) },
                alwaysShowLabel = true,
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.onSecondaryContainer,
                    selectedTextColor = contentColor,
                    indicatorColor = MaterialTheme.colorScheme.secondaryContainer,
                    unselectedIconColor = contentColor.copy(alpha = 0.65f),
                    unselectedTextColor = contentColor.copy(alpha = 0.65f),
                ),
            )
        }
    }
}

/**
 * Contenido del menú lateral: cabecera de la marca, las opciones secundarias del negocio y,
 * separada al final, la configuración.
 */
@Composable
fun ContenidoMenuLateral(
    onHistorial: () -> Unit,
    onCopias: () -> Unit,
    onReferidos: () -> Unit,
    onConfiguracion: () -> Unit,
) {
    // The list order is the order the options are drawn in. Each entry pairs a label and an icon
    // with the matching callback parameter.
    val opciones = listOf(
        OpcionMenuLateral("Historial de órdenes", Icons.AutoMirrored.Filled.ReceiptLong, onHistorial),
        OpcionMenuLateral("Copia de seguridad", Icons.Default.Backup, onCopias),
        OpcionMenuLateral("Programa de referidos", Icons.Default.Redeem, onReferidos),
    )
    ModalDrawerSheet {
        // The outer column scrolls so the whole drawer, including the configuration entry at the
        // bottom, stays reachable on short screens.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // The brand header gets its own padded column so it is not affected by the item
            // padding used for the entries below.
            Column(modifier = Modifier.fillMaxWidth().padding(24.dp)) {
                Text(
                    text = "SytaTro",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary,
                )
                Text(
                    text = "Versión 2.10",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            HorizontalDivider()
            Spacer(Modifier.height(8.dp))
            // Every entry is drawn with selected = false, so drawer items act only as actions and
            // are never highlighted.
            opciones.forEach { opcion ->
                NavigationDrawerItem(
                    label = { Text(opcion.etiqueta) },
                    selected = false,
                    onClick = opcion.onClick,
                    icon = { Icon(opcion.icono, contentDescription = null) },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                )
            }
            Spacer(Modifier.height(8.dp))
            // The divider and spacers set configuration apart from the business options listed
            // above it.
            HorizontalDivider()
            Spacer(Modifier.height(8.dp))
            // Configuration is kept outside the opciones list so that it always comes after the
            // divider.
            NavigationDrawerItem(
                label = { Text("Configuración") },
                selected = false,
                onClick = onConfiguracion,
                icon = { Icon(Icons.Default.Settings, contentDescription = null) },
                modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
            )
            Spacer(Modifier.height(16.dp))
        }
    }
}

/** Botón de acceso a la configuración. */
@Composable
fun AccionConfiguracion(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // The icon has a content description because this button has no visible text label.
        Icon(Icons.Default.Settings, contentDescription = "Configuración")
    }
}

/**
 * Botón de avisos con una insignia que muestra cuántos avisos hay sin leer
 * ([avisosSinLeer] > 0); a partir de 10 se muestra "9+".
 */
@Composable
fun AccionAvisos(avisosSinLeer: Int, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // With 12 unread the badge shows "9+", with 7 it shows "7", and with 0 the badge lambda
        // draws nothing.
        BadgedBox(badge = { if (avisosSinLeer > 0) Badge { Text(if (avisosSinLeer > 9) "9+" else avisosSinLeer.toString()) } }) {
            // The spoken description gives the exact count without the cap. For example, 12 unread
            // becomes "Avisos, 12 sin leer" even though the badge shows "9+".
            Icon(Icons.Default.Notifications, contentDescription = if (avisosSinLeer > 0) "Avisos, $avisosSinLeer sin leer" else "Avisos")
        }
    }
}
