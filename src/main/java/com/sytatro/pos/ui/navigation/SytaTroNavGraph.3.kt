package com.sytatro.pos.ui.navigation

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.navigation
import androidx.navigation.navArgument
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.domain.model.ColorMode
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.ui.printer.PrinterSettingsScreen
import com.sytatro.pos.ui.printer.PrinterSettingsViewModel
import com.sytatro.pos.ui.sales.CartScreen
import com.sytatro.pos.ui.sales.SalesViewModel
import com.sytatro.pos.ui.theme.SytaTroTheme
import com.sytatro.pos.ui.theme.SytaTroType

// Host de navegación: asocia cada ruta con su pantalla.
@Composable
fun SytaTroNavHost(
    controller: NavHostController,
    startDestination: String,
    container: AppContainer,
    licenseState: LicenseState,
) {
    // Until the preference flows emit, the first frames use the system color mode and scale 1.0.
    val colorMode by container.themePreference.colorMode.collectAsStateWithLifecycle(initialValue = ColorMode.SYSTEM)
    val fontScale = container.themePreference.fontScale.collectAsStateWithLifecycle(initialValue = 1.0).value
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    // Tenants compartidos por todas las pantallas con barra superior.
    val tenants = container.authUseCases.observeTenants()
        .collectAsStateWithLifecycle(initialValue = emptyList())
    val currentEntry by controller.currentBackStackEntryAsState()
    // null until the host has a current entry; chromeRoute is then null too.
    val currentRoute = currentEntry?.destination?.route
    // Rutas hijas: el drawer y las barras deben resaltar el destino PRINCIPAL al que
    // pertenecen, no la ruta interna.
    val chromeRoute = when {
        currentRoute == "cart" -> "sales"
        // destination.route holds the declared template ("product_form?productId={productId}"),
        // not the bare name, so an equality test would never match here or for order_detail below.
        // A new child route needs its own entry here, or the chrome falls back to the raw route.
        currentRoute?.startsWith("product_form") == true -> "products"
        currentRoute == "product_import" -> "products"
        currentRoute == "product_bulk_delete" -> "products"
        currentRoute == "backup" -> "settings"
        currentRoute == "notices" -> "settings"
        currentRoute == "referrals" -> "settings"
        currentRoute == "printer_settings" -> "settings"
        currentRoute?.startsWith("order_detail") == true -> "orders"
        else -> currentRoute
    }
    val chromePrincipal = destinoPrincipalDe(chromeRoute)
    // The preference stores the scale as a Double; the theme takes a Float.
    SytaTroTheme(mode = colorMode, type = SytaTroType, fontScale = fontScale.toFloat()) {
        // Any change in these keys builds a new graph lambda for NavHost, so screens always
        // receive the current chromePrincipal and fontScale. tenants is the State holder, not its
        // list, so new tenant lists do not rebuild the graph; screens read the current value
        // themselves.
        val builder: NavGraphBuilder.() -> Unit = remember(container, controller, licenseState, scope, drawerState, tenants, chromePrincipal, fontScale) {
            {
                // ---- Wizard de activación de licencia ----
                composable("license_activation") { licenseActivationScreen(controller, container, it) }
                composable("license_blocked") { licenseBlockedScreen(licenseState, controller, container, it) }

                // ---- Menú ----
                composable("menu") {
                    menuScreen(scope, drawerState, controller, container, tenants, chromePrincipal, fontScale, it)
                }

                // ---- Otros ----
                composable("backup") {
                    backupScreen(controller, container, it)
                }
                composable("notices") { noticesScreen(controller, container, it) }

                // ---- Configuración de la impresora ----
                composable("printer_settings") {
                    val vm: PrinterSettingsViewModel = viewModel(
                        factory = viewModelFactory {
                            initializer {
                                PrinterSettingsViewModel(
                                    printer = container.printerUseCases,
                                )
                            }
                        },
                    )
                    PrinterSettingsScreen(
                        viewModel = vm,
                        requiredPermission = container.printerUseCases.requiredPermission(),
                        onBack = remember(controller) { { controller.popBackStack() } },
                    )
                }

                // ---- Referidos ----
                composable("referrals") { referralsScreen(controller, container, it) }

                // ---- Products ----
                composable("products") {
                    productsScreen(controller, scope, drawerState, container, tenants, chromePrincipal, fontScale, it)
                }

                composable(
                    route = "product_form?productId={productId}",
                    arguments = listOf(navArgument("productId") {
                        // LongType cannot be null, so plain "product_form" with no query argument
                        // gives the screen -1L.
                        type = NavType.LongType
                        defaultValue = -1L
                    }),
                ) {
                    productFormScreen(controller, container, it)
                }

                // ---- Importación masiva de productos ----
                composable("product_import") { productImportScreen(controller, container, it) }

                // ---- Borrado masivo de productos ----
                composable("product_bulk_delete") { productBulkDeleteScreen(controller, container, it) }

                // ---- Sales + Cart sub-graph ----
                navigation(startDestination = "sales", route = "sales_graph") {
                    composable("sales") {
                        salesScreen(controller, scope, drawerState, container, tenants, chromePrincipal, fontScale, it)
                    }
                    composable("cart") {
                        // El carrito comparte el ViewModel del gráfico de ventas.
                        val graphEntry = remember(it) {
                            // getBackStackEntry throws if "sales_graph" is not on the back stack.
                            // "cart" is declared inside that nested graph, so the graph's entry
                            // always sits below it while the cart is shown. Keying on the entry
                            // repeats the lookup only for a new cart entry.
                            controller.getBackStackEntry("sales_graph")
                        }
                        val vm: SalesViewModel = viewModel(
                            viewModelStoreOwner = graphEntry,
                            factory = viewModelFactory {
                                initializer {
                                    SalesViewModel(
                                        productUseCases = container.productUseCases,
                                        orderUseCases = container.orderUseCases,
                                        printerUseCases = container.printerUseCases,
                                        cartRepository = container.cartRepository,
                                    )
                                }
                            },
                        )
                        CartScreen(
                            viewModel = vm,
                            onCheckoutSuccess = remember(controller) {
                                { controller.popBackStack("sales", false) }
                            },
                            // Volver atrás (flecha de la barra superior).
                            onBack = remember(controller) { { controller.popBackStack() } },
                        )
                    }
                }

                // ---- Orders ----
                composable("orders") { ordersScreen(controller, container, it) }
                composable(
                    route = "order_detail/{orderId}",
                    arguments = listOf(navArgument("orderId") { type = NavType.LongType }),
                ) { orderDetailScreen(controller, container, it) }

                // ---- Dashboard ----
                composable("dashboard") {
                    dashboardScreen(scope, drawerState, controller, container, tenants, chromePrincipal, fontScale, it)
                }

                // ---- Gastos ----
                composable("expenses") {
                    expensesScreen(scope, drawerState, controller, container, tenants, chromePrincipal, fontScale, it)
                }

                // ---- Settings ----
                composable("settings") { settingsScreen(controller, container, it) }
            }
        }
        NavHost(
            navController = controller,
            startDestination = startDestination,
            builder = builder,
        )
    }
}
