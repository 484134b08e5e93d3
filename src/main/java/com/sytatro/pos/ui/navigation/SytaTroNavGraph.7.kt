package com.sytatro.pos.ui.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.ui.gastos.ExpenseScreen
import com.sytatro.pos.ui.gastos.ExpenseViewModel
import com.sytatro.pos.ui.settings.ConfiguracionScreen
import com.sytatro.pos.ui.settings.ConfiguracionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Composable entries for the expense and settings destinations of the navigation graph.
@Composable
private fun expenseEntry(
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    container: AppContainer,
    selectedTab: Int,
    currentPrincipalTab: DestinoPrincipal,
    cartTotal: Double,
) {
    // The factory is needed because ExpenseViewModel takes constructor arguments. The initializer
    // runs only when the current ViewModelStoreOwner has no instance yet, so recomposition keeps
    // the same ViewModel.
    val viewModel: ExpenseViewModel = viewModel(
        factory = viewModelFactory { initializer { ExpenseViewModel(container.expenseUseCases) } },
    )
    // drawerState.open() is a suspend call that animates the drawer, so it is launched in the
    // caller's scope rather than run inside the click lambda.
    ExpenseScreen(
        viewModel = viewModel,
        onOpenLeftMenu = { scope.launch { drawerState.open() } },
        onOpenRightMenu = { navController.navigate("settings") },
        onOpenNotices = { navController.navigate("notices") },
        selectedTab,
        bottomBar = {
            BarraNavegacionPrincipal(
                itemSeleccionado = currentPrincipalTab,
                totalCarrito = cartTotal,
                onNavegar = navController::navigationHandler,
            )
        },
    )
}

@Composable
private fun configuracionEntry(
    navController: NavHostController,
    container: AppContainer,
) {
    // Same scoping as the expense entry, built from the printer use cases.
    val viewModel: ConfiguracionViewModel = viewModel(
        factory = viewModelFactory { initializer { ConfiguracionViewModel(container.printerUseCases) } },
    )
    ConfiguracionScreen(
        viewModel = viewModel,
        onOpenPrinterConfig = { navController.navigate("printer_settings") },
        onBack = { navController.popBackStack() },
    )
}
