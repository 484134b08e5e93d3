package com.sytatro.pos.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus
import kotlinx.coroutines.launch

/**
 * Punto de entrada de navegación de la app.
 *
 * - [SytaTroNavHost]: barrera de licencia + drawer y navegación principal.
 */
@Composable
private fun SytaTroNavHost(
    navController: NavHostController,
    container: AppContainer,
    licenseState: LicenseState?,
    initialLicenseState: LicenseState,
) {
    // Destino inicial según la licencia disponible al arrancar.
    val startDestination = if (initialLicenseState.isUsable) {
        "menu"
    } else if (initialLicenseState.status != LicenseStatus.NOT_ACTIVATED &&
        initialLicenseState.status != LicenseStatus.PENDING
    ) {
        "license_blocked"
    } else {
        "license_activation"
    }

    // ─── Redirección automática si la licencia cambia ─────────────────────────
    // Si la licencia deja de ser utilizable (y no está pendiente de activación),
    // se redirige a `license_blocked` sin necesidad de reiniciar la app. Si
    // vuelve a ser utilizable estando en `license_blocked`, se regresa al menú.
    LaunchedEffect(licenseState) {
        // A null state leaves navigation unchanged. The effect runs again whenever licenseState
        // changes.
        val state = licenseState ?: return@LaunchedEffect

        // This uses the same test as the start destination. NOT_ACTIVATED and PENDING keep the
        // activation flow instead of blocking. The route check stops each new state from
        // navigating to license_blocked again.
        if (!state.isUsable && state.status != LicenseStatus.NOT_ACTIVATED && state.status != LicenseStatus.PENDING &&
            navController.currentDestination?.route != "license_blocked"
        ) {
            navController.navigate("license_blocked") {
                // Popping to 0 inclusive empties the whole back stack, so Back cannot return to
                // screens behind the license barrier.
                popUpTo(0) { inclusive = true }
            }
            return@LaunchedEffect
        }

        // This only recovers from license_blocked. A license that becomes usable while another
        // screen is shown does not navigate here.
        if (state.isUsable && navController.currentDestination?.route == "license_blocked") {
            navController.navigate("menu") {
                popUpTo(0) { inclusive = true }
            }
        }
    }

    val backStackEntry by navController.currentBackStackEntryAsState()
    val rutaActual = backStackEntry?.destination?.route
    // The result is null for any route that is not a main destination. That hides the bottom bar
    // and disables drawer gestures.
    val principal = DestinoPrincipal.deRuta(rutaActual)

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // Suma de cantidades de los productos del carrito.
    val cartItems by container.cartRepository.observeCart().collectAsStateWithLifecycle(initialValue = emptyList())
    // For example, two cart lines with quantities 2 and 3 give 5. Before the first emission the
    // cart is empty, so the count is 0.
    val totalProductos = cartItems.sumOf { it.quantity }

    // Cantidad de avisos sin leer.
    val totalSinLeer by container.noticeUseCases.observeSinLeer().collectAsStateWithLifecycle(initialValue = 0)

    /** Navegación tipo "tab" para destinos principales (sin apilar). */
    fun irA(destino: DestinoPrincipal) {
        // Popping to the start destination keeps switching between tabs from growing the stack.
        // Only the start destination stays below the chosen tab.
        navController.navigate(destino.ruta) {
            // Se guarda el estado del destino inicial para volver sin reconstruir.
            popUpTo(navController.graph.startDestinationId) {
                saveState = true
            }
            // Tapping the tab that is already shown does not push a second copy of it.
            launchSingleTop = true
            // This restores the state saved by saveState when the user returns to a tab.
            restoreState = true
        }
    }

    // Cierra el drawer y navega a la ruta elegida en el menú lateral.
    fun abrirDesdeMenu(ruta: String) {
        // close() suspends, so it is launched and navigation does not wait for the animation.
        // These routes are pushed without popping, so Back returns to the previous screen.
        scope.launch { drawerState.close() }
        navController.navigate(ruta)
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        // Los gestos solo se habilitan en destinos principales o con el drawer abierto.
        gesturesEnabled = principal != null || drawerState.isOpen,
        drawerContent = {
            ContenidoMenuLateral(
                { abrirDesdeMenu("orders") },
                { abrirDesdeMenu("backup") },
                { abrirDesdeMenu("referrals") },
                { abrirDesdeMenu("settings") },
            )
        },
    ) {
        Scaffold(
            bottomBar = {
                // Navegación inferior solo en los destinos principales.
                if (principal != null) {
                    NavigationBar {
                        NavigationBarItem(
                            icon = { Icon(Icons.Outlined.ShoppingCart, "Menú") },
                            selected = principal == DestinoPrincipal.MENU,
                            onClick = { irA(DestinoPrincipal.MENU) },
                            label = { Text("Menú") },
                        )
                        NavigationBarItem(
                            icon = { Icon(Icons.Outlined.Receipt, "Pedidos") },
                            selected = principal == DestinoPrincipal.PEDIDOS,
                            onClick = { irA(DestinoPrincipal.PEDIDOS) },
                            label = { Text("Pedidos") },
                        )
                        NavigationBarItem(
                            icon = {
                                if (totalSinLeer > 0) {
                                    // The badge is shown only when there are unread notices. With
                                    // zero, the plain icon is drawn.
                                    BadgedBox(
                                        badge = {
                                            Badge { Text(totalSinLeer.toString()) }
                                        },
                                    ) { Icon(Icons.Outlined.Notifications, "Avisos") }
                                } else {
                                    Icon(Icons.Outlined.Notifications, "Avisos")
                                }
                            },
                            selected = principal == DestinoPrincipal.NOTIFICACIONES,
                            onClick = { irA(DestinoPrincipal.NOTIFICACIONES) },
                            label = { Text("Avisos") },
                        )
                        NavigationBarItem(
                            icon = { Icon(Icons.Outlined.CardGiftcard, "Referidos") },
                            selected = principal == DestinoPrincipal.REFERIDOS,
                            onClick = { irA(DestinoPrincipal.REFERIDOS) },
                            label = { Text("Referidos") },
                        )
                        NavigationBarItem(
                            icon = { Icon(Icons.Outlined.Settings, "Ajustes") },
                            selected = principal == DestinoPrincipal.AJUSTES,
                            onClick = { irA(DestinoPrincipal.AJUSTES) },
                            label = { Text("Ajustes") },
                        )
                    }
                }
            },
        ) { _ ->
            sytaTroNavHostContent(
                controller = navController,
                startDestination = startDestination,
                container = container,
                licenseState = licenseState,
                totalProductos = totalProductos,
                onOpenDrawer = { scope.launch { drawerState.open() } },
            )
        }
    }
}
