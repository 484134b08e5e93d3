/*
 * Shows a welcome overlay and, once the first license state has loaded, a drawer-wrapped NavHost
 * whose start destination and automatic redirects depend on that state. While the lifecycle is
 * STARTED, background coroutines refresh the local license state every second, and they revalidate
 * the license and sync notices at start and then every hour. Every destination builds its view
 * model through viewModelFactory from use cases held by the shared AppContainer. Sales and cart
 * share one SalesViewModel anchored on the sales_graph entry. Main tabs are reached tab-style
 * through irA, and child routes are mapped to their owning tab so the drawer and bottom bar
 * highlight it.
 */
package com.sytatro.pos.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.sytatro.pos.BuildConfig
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.core.di.LocalAppContainer
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus
import com.sytatro.pos.ui.backup.BackupScreen
import com.sytatro.pos.ui.backup.BackupViewModel
import com.sytatro.pos.ui.dashboard.DashboardScreen
import com.sytatro.pos.ui.dashboard.DashboardViewModel
import com.sytatro.pos.ui.gastos.ExpenseScreen
import com.sytatro.pos.ui.gastos.ExpenseViewModel
import com.sytatro.pos.ui.home.InicioScreen
import com.sytatro.pos.ui.home.InicioViewModel
import com.sytatro.pos.ui.license.LicenseActivationScreen
import com.sytatro.pos.ui.license.LicenseActivationViewModel
import com.sytatro.pos.ui.license.LicenseBlockedScreen
import com.sytatro.pos.ui.license.LicenseBlockedViewModel
import com.sytatro.pos.ui.notices.AvisosScreen
import com.sytatro.pos.ui.notices.AvisosViewModel
import com.sytatro.pos.ui.orders.OrderDetailScreen
import com.sytatro.pos.ui.orders.OrderDetailViewModel
import com.sytatro.pos.ui.orders.OrderHistoryScreen
import com.sytatro.pos.ui.orders.OrderHistoryViewModel
import com.sytatro.pos.ui.printer.PrinterSettingsScreen
import com.sytatro.pos.ui.printer.PrinterSettingsViewModel
import com.sytatro.pos.ui.products.ProductBulkDeleteScreen
import com.sytatro.pos.ui.products.ProductBulkDeleteViewModel
import com.sytatro.pos.ui.products.ProductFormScreen
import com.sytatro.pos.ui.products.ProductFormViewModel
import com.sytatro.pos.ui.products.ProductImportScreen
import com.sytatro.pos.ui.products.ProductImportViewModel
import com.sytatro.pos.ui.products.ProductListScreen
import com.sytatro.pos.ui.products.ProductListViewModel
import com.sytatro.pos.ui.referral.ReferralScreen
import com.sytatro.pos.ui.referral.ReferralViewModel
import com.sytatro.pos.ui.sales.CartScreen
import com.sytatro.pos.ui.sales.SalesScreen
import com.sytatro.pos.ui.sales.SalesViewModel
import com.sytatro.pos.ui.settings.ConfiguracionScreen
import com.sytatro.pos.ui.settings.ConfiguracionViewModel
import com.sytatro.pos.ui.splash.WelcomeScreen
import com.sytatro.pos.ui.theme.PanelFondo
import com.sytatro.pos.ui.theme.PanelTinta
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 * Measured in milliseconds: 3,600,000 ms is 60 minutes, the delay between rounds of the advisory
 * loop that runs while the lifecycle is STARTED.
 */
private const val ESPERA_ENTRE_CONSULTAS_DE_AVISOS = 3_600_000L

// Root composable that watches the license state, starts the
// license advisory checks and shows the welcome overlay over the nav host.
@Composable
fun SytaTroNavGraph() {
    // One controller for the whole composition; it is handed to the host, the drawer callbacks and
    // every destination, so all navigation goes through the same back stack.
    val navController = rememberNavController()
    // Supplies the use cases and repositories that every view model factory below draws from.
    val container = LocalAppContainer.current
    // initialValue = null marks the time before the first license state arrives; while it is null
    // the nav host is not composed and the welcome overlay stays up.
    val licenseState by container.licenseUseCases.observeLicenseState().collectAsStateWithLifecycle(initialValue = null)
    // Tied to this composition, so checks launched at ON_START are cancelled when SytaTroNavGraph
    // leaves composition.
    val advisoryScope = rememberCoroutineScope()

    // Fires on every ON_START, including returns from background; it launches one check alongside
    // the hourly loop below, which also checks as soon as the lifecycle reaches STARTED.
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        advisoryScope.launch { checkLicenseAdvisories(container) }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(lifecycleOwner) {
        // repeatOnLifecycle starts the block each time the owner reaches STARTED and cancels it on
        // stop; that cancellation is the only way the endless refresh loop inside ends.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            container.watchLicenseState()
        }
    }

    // Cada 60 min mientras la app permanece abierta.
    LaunchedEffect(lifecycleOwner, container) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The first check runs at once on each start, so after a return from the background
            // the one-hour wait counts from that moment, not from the previous check.
            while (isActive) {
                checkLicenseAdvisories(container)
                delay(ESPERA_ENTRE_CONSULTAS_DE_AVISOS)
            }
        }
    }

    // Bienvenida encima del host (que ya carga y decide primera pantalla). Sin flash ni pop-in.
    var welcomeDismissed by rememberSaveable { mutableStateOf(false) }
    // Copied into a local val because a delegated property cannot be smart cast; after the null
    // check below, resolvedState can be passed as a non-null LicenseState.
    val resolvedState = licenseState
    // The overlay stays until both hold: a state has loaded and the user dismissed it. Example:
    // welcomeDismissed is true but the state is still null, so showWelcome is still true.
    // welcomeDismissed comes from rememberSaveable, so it survives configuration changes and the
    // overlay is not shown again.
    val showWelcome = resolvedState == null || !welcomeDismissed

    Box(modifier = Modifier.fillMaxSize()) {
        // The host is composed only after the first state arrives, so the start destination is
        // chosen from a real license state; it renders beneath the overlay, which the Box draws on
        // top because it comes later.
        if (resolvedState != null) {
            SytaTroNavHost(
                navController,
                container,
                licenseState,
                resolvedState,
            )
        }
        // EnterTransition.None makes the overlay visible from the first frame; only the exit
        // animates, fading over 280 ms to reveal the host that has already loaded underneath.
        AnimatedVisibility(
            visible = showWelcome,
            enter = EnterTransition.None,
            exit = fadeOut(
                animationSpec = tween(
                    durationMillis = 280,
                    delayMillis = 0,
                    easing = FastOutSlowInEasing,
                ),
            ),
        ) {
            WelcomeScreen(
                { welcomeDismissed = true },
            )
        }
    }
}

/**
 * Never returns normally: it calls refreshLocalState once a second until its coroutine is
 * cancelled, which happens when repeatOnLifecycle sees the lifecycle drop below STARTED.
 */
private suspend fun AppContainer.watchLicenseState() {
    while (true) {
        licenseUseCases.refreshLocalState()
        delay(1_000L)
    }
}

/**
 * Suspends the caller until the use cases return, so call it from a coroutine.
 */
private suspend fun checkLicenseAdvisories(container: AppContainer) {
    // The two calls run in sequence; if revalidateIfStale throws, the notice sync is skipped for
    // that round.
    container.licenseUseCases.revalidateIfStale()
    // Sync notices for the installed app version; the caller repeats this once per hour.
    container.noticeUseCases.sincronizar(BuildConfig.VERSION_NAME)
}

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
        // Restarts for each new licenseState value, and a null state leaves navigation untouched.
        // The start destination above uses the same split: usable goes to menu, NOT_ACTIVATED or
        // PENDING go to license_activation, and any other status goes to license_blocked.
        val state = licenseState ?: return@LaunchedEffect

        // Example: a state that is not usable, with a status other than NOT_ACTIVATED or PENDING,
        // arrives while menu is shown, so the app moves to license_blocked. The route check stops
        // a second navigation when a similar state arrives while already blocked.
        if (!state.isUsable && state.status != LicenseStatus.NOT_ACTIVATED && state.status != LicenseStatus.PENDING &&
            navController.currentDestination?.route != "license_blocked"
        ) {
            // Uses the same popUpTo(0) inclusive rule as the activation and blocked screens' own
            // exits.
            navController.navigate("license_blocked") {
                popUpTo(0) { inclusive = true }
            }
            return@LaunchedEffect
        }

        // Only the blocked screen is sent back to menu. A usable state that arrives while
        // license_activation is shown leaves navigation to that screen's own callback, which goes
        // to menu.
        if (state.isUsable && navController.currentDestination?.route == "license_blocked") {
            navController.navigate("menu") {
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // currentBackStackEntryAsState recomposes this function on every navigation, so principal and
    // the drawer's gesture flag follow the visible route.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val rutaActual = backStackEntry?.destination?.route
    // The result is null for any route that is not a main destination. That disables drawer
    // gestures.
    val principal = DestinoPrincipal.deRuta(rutaActual)

    // Starts closed. The same DrawerState and scope are passed into the graph so the screens can
    // open or toggle the drawer.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // Suma de cantidades de los productos del carrito.
    val cartItems by container.cartRepository.observeCart().collectAsStateWithLifecycle(initialValue = emptyList())
    // Quantities are summed as Double; for example 1.5 and 2 give 3.5, which the sales screen
    // shows as 4 after rounding up.
    val totalProductos = cartItems.sumOf { it.quantity }

    // Cantidad de avisos sin leer.
    val totalSinLeer = container.noticeUseCases.observeSinLeer().collectAsStateWithLifecycle(initialValue = 0)

    // Cierra el drawer y navega a la ruta elegida en el menú lateral.
    fun abrirDesdeMenu(ruta: String) {
        // close() suspends for its animation, so it is launched and navigate runs right away
        // without waiting for the drawer to finish closing.
        scope.launch { drawerState.close() }
        navController.navigate(ruta)
    }

    // Each of the four menu entries closes the drawer and pushes its route on top of the current
    // stack, unlike irA, which navigates tab-style.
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
        // Runs as the drawer's content, so every destination, including the license screens, sits
        // under the same drawer; principal decides whether its gestures are active.
        sytaTroNavHostContent(
            controller = navController,
            startDestination = startDestination,
            container = container,
            licenseState = licenseState,
            totalProductos = totalProductos,
            totalSinLeer = totalSinLeer,
            scope = scope,
            drawerState = drawerState,
        )
    }
}

/** Navegación tipo "tab" para destinos principales (sin apilar). */
private fun irA(navController: NavHostController, destino: DestinoPrincipal) {
    // Example with menu as start destination: with menu and products on the stack, choosing
    // dashboard pops products with its state saved, leaving menu then dashboard. Choosing products
    // again restores the saved products entry, and its view model, instead of building a new one.
    navController.navigate(destino.ruta) {
        // Se guarda el estado del destino inicial para volver sin reconstruir.
        popUpTo(navController.graph.startDestinationId) {
            saveState = true
        }
        // Keeps a second copy of the same tab from being pushed when it is already on top.
        launchSingleTop = true
        restoreState = true
    }
}

// Host de navegación: asocia cada ruta con su pantalla.
@Composable
private fun sytaTroNavHostContent(
    controller: NavHostController,
    startDestination: String,
    container: AppContainer,
    licenseState: LicenseState?,
    totalProductos: Double,
    totalSinLeer: State<Int>,
    scope: CoroutineScope,
    drawerState: DrawerState,
) {
    val currentEntry by controller.currentBackStackEntryAsState()
    val currentRoute = currentEntry?.destination?.route
    // Rutas hijas: el drawer y las barras deben resaltar el destino PRINCIPAL al que
    // pertenecen, no la ruta interna.
    val chromeRoute = when {
        // Maps each child route to the main tab that owns it. Example: the route
        // order_detail/{orderId} starts with order_detail, so the chrome highlights orders. Routes
        // not listed, such as menu or dashboard, pass through unchanged.
        currentRoute == "cart" -> "sales"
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
    // Outside the tabs (while a tab screen animates out) the bar falls back to Inicio.
    val chromePrincipal = DestinoPrincipal.deRuta(chromeRoute) ?: DestinoPrincipal.INICIO
    // Any change in these keys builds a new graph lambda for NavHost, so screens always
    // receive the current chromePrincipal and totalProductos. totalSinLeer is the State holder,
    // not its count, so new counts do not rebuild the graph; screens read the current value
    // themselves.
    val builder: NavGraphBuilder.() -> Unit = remember(container, controller, licenseState, scope, drawerState, totalSinLeer, chromePrincipal, totalProductos) {
        {
            // ---- Wizard de activación de licencia ----
            composable("license_activation") { licenseActivationDestination(controller, container, this, it) }
            // licenseState is captured in the builder and is one of its remember keys, so the
            // blocked screen gets the status from the latest rebuild.
            composable("license_blocked") { licenseBlockedDestination(licenseState, controller, container, this, it) }

            // ---- Menú ----
            composable("menu") {
                // Gets the unread count as State, so InicioScreen reads the newest value when it
                // composes, without the builder changing.
                inicioDestination(scope, drawerState, controller, container, totalSinLeer, chromePrincipal, totalProductos, this, it)
            }

            // ---- Otros ----
            composable("backup") {
                backupDestination(controller, container, this, it)
            }
            composable("notices") { AvisosRoute(controller, container, this, it) }

            // ---- Configuración de la impresora ----
            composable("printer_settings") {
                // viewModel without an explicit owner uses this destination's back stack entry.
                // The view model is created on the first visit and cleared when the entry is
                // popped, and the factory runs only when no instance exists yet.
                val vm: PrinterSettingsViewModel = viewModel(
                    factory = viewModelFactory {
                        initializer {
                            PrinterSettingsViewModel(
                                printerUseCases = container.printerUseCases,
                            )
                        }
                    },
                )
                // requiredPermission is asked of the printer use cases each time this destination
                // composes and is handed to the screen.
                PrinterSettingsScreen(
                    viewModel = vm,
                    requiredPermission = container.printerUseCases.requiredPermission(),
                    onBack = remember(controller) { { controller.popBackStack() } },
                )
            }

            // ---- Referidos ----
            composable("referrals") { ReferralRoute(controller, container, this, it) }

            // ---- Products ----
            composable("products") {
                ProductListRoute(controller, scope, drawerState, container, totalSinLeer, chromePrincipal, totalProductos, this, it)
            }

            // These three NavGraphBuilder extensions add their composable destinations straight
            // into this graph.
            productFormScreens(controller, container)

            // ---- Importación masiva de productos ----
            productImportScreens(controller, container)

            // ---- Borrado masivo de productos ----
            productBulkDeleteScreens(controller, container)

            // ---- Sales + Cart sub-graph ----
            navigation(startDestination = "sales", route = "sales_graph") {
                // sales is the start of the nested sales_graph, so entering sales_graph opens
                // sales, and both sales and cart sit under that graph's back stack entry.
                salesScreens(controller, scope, drawerState, container, chromePrincipal, totalProductos)
                composable("cart") {
                    // El carrito comparte el ViewModel del gráfico de ventas.
                    val graphEntry = remember(it) {
                        // getBackStackEntry throws if sales_graph is not on the back stack. Cart
                        // is declared inside that graph, so the graph entry is present whenever
                        // cart is shown. remember(it) repeats the lookup only for a new cart
                        // entry.
                        controller.getBackStackEntry("sales_graph")
                    }
                    // Same owner and class as in the sales destination, so this returns the
                    // SalesViewModel already created there and the cart sees the same state. This
                    // factory runs only if cart is the first to ask.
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
                        onFinalized = remember(controller) {
                            { controller.popBackStack("sales", false) }
                        },
                        // Volver atrás (flecha de la barra superior).
                        onBack = remember(controller) { { controller.popBackStack() } },
                    )
                }
            }

            // ---- Orders ----
            composable("orders") { orderHistoryDestination(controller, container, this, it) }
            // orderId is declared LongType, so the path segment is parsed into a Long that
            // orderDetailDestination reads with getLong.
            composable(
                route = "order_detail/{orderId}",
                arguments = listOf(navArgument("orderId") { type = NavType.LongType }),
            ) { orderDetailDestination(controller, container, this, it) }

            // ---- Dashboard ----
            composable("dashboard") {
                // Dashboard gets the State holder and reads .value itself, while expenses below
                // gets the value read inside its destination lambda; in both cases the composable
                // that reads it recomposes when the count changes.
                dashboardDestination(scope, drawerState, controller, container, totalSinLeer, chromePrincipal, totalProductos, this, it)
            }

            // ---- Gastos ----
            composable("expenses") {
                expenseEntry(scope, drawerState, controller, container, totalSinLeer.value, chromePrincipal, totalProductos)
            }

            // ---- Settings ----
            composable("settings") { configuracionEntry(controller, container) }
        }
    }
    // NavHost receives the remembered builder together with the start destination chosen from the
    // license state.
    NavHost(
        navController = controller,
        startDestination = startDestination,
        builder = builder,
    )
}

@Composable
internal fun licenseActivationDestination(
    controller: NavHostController,
    container: AppContainer,
    @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
    @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
) {
    // The factory is used only the first time this back stack entry asks for the view model; later
    // recompositions get the stored instance.
    val factory = viewModelFactory {
        initializer {
            LicenseActivationViewModel(container.licenseUseCases)
        }
    }
    val vm: LicenseActivationViewModel = viewModel(factory = factory)
    // After activation the screen's callback opens menu with popUpTo(0) inclusive, the same rule
    // the license redirects use.
    LicenseActivationScreen(
        vm,
        { controller.navigate("menu") { popUpTo(0) { inclusive = true } } },
    )
}

@Composable
internal fun licenseBlockedDestination(
    state: LicenseState?,
    controller: NavHostController,
    container: AppContainer,
    @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
    @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
) {
    val factory = viewModelFactory {
        initializer {
            LicenseBlockedViewModel(container.licenseUseCases)
        }
    }
    val vm: LicenseBlockedViewModel = viewModel(factory = factory)
    // Treated as revoked while no license state is available.
    val status = state?.status ?: LicenseStatus.REVOKED
    // The screen's callback navigates to license_activation with popUpTo(0) inclusive.
    LicenseBlockedScreen(
        status,
        vm,
        { controller.navigate("license_activation") { popUpTo(0) { inclusive = true } } },
    )
}

@Composable
internal fun inicioDestination(
    scope: CoroutineScope,
    drawerState: DrawerState,
    controller: NavHostController,
    container: AppContainer,
    countState: State<Int>,
    principal: DestinoPrincipal,
    amount: Double,
    @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
    @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
) {
    val factory = viewModelFactory {
        initializer {
            // One view model combines the dashboard and license use cases for the home screen.
            InicioViewModel(container.dashboardUseCases, container.licenseUseCases)
        }
    }
    val vm: InicioViewModel = viewModel(factory = factory)
    // Passed by position, in order: a drawer opener, a settings navigation, a notices navigation,
    // then the unread count read from countState. The trailing lambda is the bottom bar, given
    // PanelFondo and PanelTinta, while the other screens use the bar's defaults.
    InicioScreen(
        vm,
        { scope.launch { drawerState.open() } },
        { controller.navigate("settings") },
        { controller.navigate("notices") },
        countState.value,
    ) {
        BarraNavegacionPrincipal(
            principal,
            amount,
            { irA(controller, it) },
            PanelFondo,
            PanelTinta,
        )
    }
}

@Composable
internal fun backupDestination(
    controller: NavHostController,
    container: AppContainer,
    @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
    @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
) {
    val factory = viewModelFactory {
        initializer {
            BackupViewModel(container.backupUseCases)
        }
    }
    val vm: BackupViewModel = viewModel(factory = factory)
    // Back pops this entry and returns to whatever screen pushed backup.
    BackupScreen(
        vm,
        { controller.popBackStack() },
    )
}

@Composable
private fun AvisosRoute(
    navController: NavHostController,
    appContainer: AppContainer,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // addInitializer with the class is the explicit form of initializer {}; the view model gets
    // only the notice use cases.
    val avisosViewModel = viewModel<AvisosViewModel>(factory = viewModelFactory {
        addInitializer(AvisosViewModel::class) { AvisosViewModel(appContainer.noticeUseCases) }
    })
    AvisosScreen(viewModel = avisosViewModel, onBack = { navController.popBackStack() })
}


@Composable
private fun ReferralRoute(
    navController: NavHostController,
    appContainer: AppContainer,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // The referral view model is built from the license use cases.
    val referralViewModel = viewModel<ReferralViewModel>(factory = viewModelFactory {
        addInitializer(ReferralViewModel::class) {
            ReferralViewModel(appContainer.licenseUseCases)
        }
    })
    ReferralScreen(viewModel = referralViewModel, onBack = { navController.popBackStack() })
}


@Composable
private fun ProductListRoute(
    navController: NavHostController,
    appScope: CoroutineScope,
    drawerState: DrawerState,
    appContainer: AppContainer,
    totalSinLeer: State<Int>,
    principal: DestinoPrincipal,
    unidadesEnCarrito: Double,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // Scoped to the products entry. Because irA saves and restores that entry's state when
    // switching tabs, the same view model comes back when the products tab is reopened.
    val productListViewModel = viewModel<ProductListViewModel>(factory = viewModelFactory {
        addInitializer(ProductListViewModel::class) {
            ProductListViewModel(appContainer.productUseCases)
        }
    })
    // Reading totalSinLeer.value here makes this route recompose whenever the unread count
    // changes.
    // drawerState.open() suspends, so the menu callback launches it in appScope instead of calling
    // it directly.
    ProductListScreen(
        viewModel = productListViewModel,
        onAddProduct = { navController.navigate(Routes.productForm()) },
        onEditProduct = { id -> navController.navigate(Routes.productForm(id)) },
        onImportProducts = { navController.navigate("product_import") },
        onBulkDelete = { navController.navigate("product_bulk_delete") },
        onOpenMenu = { appScope.launch { drawerState.open() } },
        onOpenSettings = { navController.navigate("settings") },
        onOpenNotices = { navController.navigate("notices") },
        avisosCount = totalSinLeer.value,
        bottomBarContent = {
            BarraNavegacionPrincipal(
                principal,
                unidadesEnCarrito,
                { irA(navController, it) }
            )
        }
    )
}

/**
 * Registers the product form destination; the one route serves calls with and without a product
 * id.
 */
private fun NavGraphBuilder.productFormScreens(
    controller: NavHostController,
    container: AppContainer,
) {
    composable(
        route = Routes.PRODUCT_FORM,
        arguments = listOf(navArgument("productId") {
            type        = NavType.LongType
            // Used when the route carries no productId.
            defaultValue = -1L
        }),
    ) { backStack ->
        val id = backStack.arguments?.getLong("productId") ?: -1L
        // The id is fixed when the view model is created, and any id of 0 or less becomes null.
        // Example: productId 42 is passed as 42, while the default -1 is passed as null.
        val vm: ProductFormViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    ProductFormViewModel(
                        container.productUseCases,
                        productId = if (id > 0) id else null,
                    )
                }
            }
        )
        // Back and done both just pop, returning to the product list that pushed the form.
        ProductFormScreen(
            viewModel = vm,
            onBack    = { controller.popBackStack() },
            onDone    = { controller.popBackStack() },
        )
    }
}

private fun NavGraphBuilder.productImportScreens(
    controller: NavHostController,
    container: AppContainer,
) {
    composable(
        route = Routes.PRODUCT_IMPORT,
    ) {
        val vm: ProductImportViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    ProductImportViewModel(
                        container.productUseCases,
                        container.productFileImporter,
                    )
                }
            }
        )
        ProductImportScreen(
            viewModel = vm,
            onBack = { controller.popBackStack() },
            onDone = { controller.popBackStack() },
        )
    }
}

private fun NavGraphBuilder.productBulkDeleteScreens(
    controller: NavHostController,
    container: AppContainer,
) {
    composable(
        route = Routes.PRODUCT_BULK_DELETE,
    ) {
        val vm: ProductBulkDeleteViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    // Like the import destination, bulk delete receives productFileImporter along
                    // with the product use cases.
                    ProductBulkDeleteViewModel(
                        container.productUseCases,
                        container.productFileImporter,
                    )
                }
            }
        )
        ProductBulkDeleteScreen(
            viewModel = vm,
            onBack = { controller.popBackStack() },
            onDone = { controller.popBackStack() },
        )
    }
}

private fun NavGraphBuilder.salesScreens(
    controller: NavHostController,
    scope: CoroutineScope,
    drawerState: DrawerState,
    container: AppContainer,
    currentPrincipal: DestinoPrincipal,
    totalProductos: Double,
) {
    // SalesViewModel usa el NavBackStackEntry de "sales_graph" como ancla de lifecycle
    composable(
        route = Routes.SALES,
    ) { backStack ->
        val salesOwner = remember(backStack) {
            // remember(backStack) repeats the lookup only for a new sales entry; the graph entry
            // outlives moves between sales and cart.
            controller.getBackStackEntry("sales_graph")
        }
        // Whichever of sales or cart asks first creates the view model, and the other receives
        // that same instance.
        val vm: SalesViewModel = viewModel(
            viewModelStoreOwner = salesOwner,
            factory = viewModelFactory {
                initializer {
                    SalesViewModel(
                        container.productUseCases,
                        container.orderUseCases,
                        container.printerUseCases,
                        container.cartRepository,
                    )
                }
            }
        )
        SalesScreen(
            vm               = vm,
            onOpenCart       = { controller.navigate("cart") },
            // Cart units rounded up, so a fractional amount still shows on the cart icon.
            cartCount        = ceil(totalProductos).toInt(),
            onOpenMenu   = { openDrawerFromShell(scope, drawerState) },
            onOpenSettings   = { controller.navigate("settings") },
            onOpenNotices    = { controller.navigate("notices") },
        ) {
            // This helper remembers the tab handler per controller; dashboard uses the same
            // helper.
            barraNavegacionPrincipal(
                currentPrincipal,
                totalProductos,
                controller,
            )
        }
    }
}

// Composable entries for the expense and settings destinations of the navigation graph.
@Composable
private fun expenseEntry(
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    container: AppContainer,
    totalSinLeer: Int,
    currentPrincipalTab: DestinoPrincipal,
    totalProductos: Double,
) {
    // Scoped to the expenses entry, so its state is saved and restored by irA like the other tabs.
    val viewModel: ExpenseViewModel = viewModel(
        factory = viewModelFactory { initializer { ExpenseViewModel(container.expenseUseCases) } },
    )
    ExpenseScreen(
        viewModel = viewModel,
        onOpenDrawer = { scope.launch { drawerState.open() } },
        onOpenSettings = { navController.navigate("settings") },
        onOpenAvisos = { navController.navigate("notices") },
        avisosCount = totalSinLeer,
        bottomBar = {
            BarraNavegacionPrincipal(
                principal = currentPrincipalTab,
                unidadesEnCarrito = totalProductos,
                onSeleccionar = { irA(navController, it) },
            )
        },
    )
}

@Composable
private fun configuracionEntry(
    navController: NavHostController,
    container: AppContainer,
) {
    // Built from the printer use cases. The printer entry pushes printer_settings on top of
    // settings, and chromeRoute maps that route back to settings.
    val viewModel: ConfiguracionViewModel = viewModel(
        factory = viewModelFactory { initializer { ConfiguracionViewModel(container.printerUseCases) } },
    )
    ConfiguracionScreen(
        viewModel = viewModel,
        onOpenPrinterConfig = { navController.navigate("printer_settings") },
        onBack = { navController.popBackStack() },
    )
}

// Drawer actions and the destination composables for the order history, order detail and
// dashboard screens.
@Composable
private fun orderHistoryDestination(
    navController: NavHostController,
    container: AppContainer,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val viewModel: OrderHistoryViewModel = viewModel(factory = viewModelFactory {
        initializer {
            OrderHistoryViewModel(container.orderUseCases)
        }
    })
    // Remembered per controller, so the list receives the same lambda across recompositions; it
    // pushes order_detail with the chosen id through Routes.orderDetail.
    val onOrderClick = remember(navController) {
        { orderId: Long -> navController.navigate(Routes.orderDetail(orderId)) }
    }
    val onBack: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }
    OrderHistoryScreen(
        viewModel = viewModel,
        onOrderClick = onOrderClick,
        onBack = onBack,
    )
}

// ---------------------------------------------------------------------------
// Order Detail
// ---------------------------------------------------------------------------
@Composable
private fun orderDetailDestination(
    navController: NavHostController,
    container: AppContainer,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // Falls back to 0 when the entry has no arguments.
    val orderId = backStackEntry.arguments?.getLong("orderId") ?: 0L
    // Each order_detail entry owns its own view model, so the id passed here stays fixed for that
    // entry.
    val viewModel: OrderDetailViewModel = viewModel(factory = viewModelFactory {
        initializer {
            OrderDetailViewModel(
                container.orderUseCases,
                container.printerUseCases,
                orderId,
            )
        }
    })
    val onBack: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }
    // Deletion and back both pop this entry, returning to the order history that pushed it.
    val onDeleted: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }
    OrderDetailScreen(
        model = viewModel,
        onBack = onBack,
        onDeleted = onDeleted,
    )
}

// ---------------------------------------------------------------------------
// Dashboard
// ---------------------------------------------------------------------------
@Composable
private fun dashboardDestination(
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    container: AppContainer,
    totalSinLeer: State<Int>,
    destination: DestinoPrincipal,
    amount: Double,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val viewModel: DashboardViewModel = viewModel(factory = viewModelFactory {
        initializer {
            DashboardViewModel(container.dashboardUseCases)
        }
    })
    // The menu button toggles the drawer here, while the other screens only open it.
    val onMenuClick = remember(coroutineScope, drawerState) {
        { toggleDrawerFromMain(coroutineScope, drawerState) }
    }
    val onSettingsClick = remember(navController) {
        { navController.navigate("settings") }
    }
    val onNoticeClick = remember(navController) {
        { navController.navigate("notices") }
    }
    DashboardScreen(
        viewModel = viewModel,
        onMenuClick = onMenuClick,
        onSettingsClick = onSettingsClick,
        onNoticeClick = onNoticeClick,
        avisosCount = totalSinLeer.value,
        bottomBar = {
            barraNavegacionPrincipal(destination, amount, navController)
        }
    )
}

// ---------------------------------------------------------------------------
// Helpers
// ---------------------------------------------------------------------------
private fun openDrawerFromShell(coroutineScope: CoroutineScope, drawerState: DrawerState) {
    // open() suspends until the drawer animation ends, so it runs in a launched coroutine and the
    // click handler returns at once.
    coroutineScope.launch {
        drawerState.open()
    }
}

private fun toggleDrawerFromMain(coroutineScope: CoroutineScope, drawerState: DrawerState) {
    coroutineScope.launch {
        // isClosed is read when the coroutine starts; any other value leads to close().
        if (drawerState.isClosed) drawerState.open() else drawerState.close()
    }
}

/**
 * Passes no colors, so the bar uses its own defaults, unlike the bar on the home screen.
 */
@Composable
private fun barraNavegacionPrincipal(destination: DestinoPrincipal, amount: Double, navController: NavHostController) {
    // The handler is remembered so the bar receives the same function instance while the
    // controller stays the same.
    val onDestinoSelected = remember(navController) { { destino: DestinoPrincipal -> irA(navController, destino) } }
    BarraNavegacionPrincipal(destination, amount, onDestinoSelected)
}
