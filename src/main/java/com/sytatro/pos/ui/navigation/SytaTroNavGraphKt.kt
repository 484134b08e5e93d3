package com.sytatro.pos.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.ui.dashboard.DashboardScreen
import com.sytatro.pos.ui.dashboard.DashboardViewModel
import com.sytatro.pos.ui.orders.OrderDetailScreen
import com.sytatro.pos.ui.orders.OrderDetailViewModel
import com.sytatro.pos.ui.orders.OrderHistoryScreen
import com.sytatro.pos.ui.orders.OrderHistoryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Drawer actions and the destination composables for the order history, order detail and
// dashboard screens.
@Composable
private fun orderHistoryDestination(
    navController: NavHostController,
    container: AppContainer,
    AnimatedContent: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // The factory is consulted only on first creation for this owner; recompositions get the
    // existing OrderHistoryViewModel back.
    val viewModel: OrderHistoryViewModel = viewModel(factory = viewModelFactory {
        initializer {
            OrderHistoryViewModel(container.orderUseCases)
        }
    })
    // Keyed on navController so the lambda keeps one identity across recompositions and is rebuilt
    // only if the controller changes.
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
    AnimatedContent: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // Bundle.getLong yields 0L for an absent key, and the elvis covers null arguments, so a
    // missing "orderId" always reaches the view model as 0L.
    val orderId = backStackEntry.arguments?.getLong("orderId") ?: 0L
    // The initializer runs only when the current ViewModelStoreOwner has no OrderDetailViewModel
    // yet, so the orderId captured here is fixed for that instance and later recompositions reuse
    // it.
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
    val onReturnClick: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }
    OrderDetailScreen(
        viewModel = viewModel,
        onBack = onBack,
        onReturnClick = onReturnClick,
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
    currentTabIndex: State<Int>,
    destination: DestinoPrincipal,
    amount: Double,
    AnimatedContent: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    val viewModel: DashboardViewModel = viewModel(factory = viewModelFactory {
        initializer {
            DashboardViewModel(container.dashboardUseCases)
        }
    })
    // Keyed on both scope and drawer state, because the lambda captures both.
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
        currentTabIndex = selectedTabIndex(currentTabIndex),
        bottomBar = {
            barraNavegacionPrincipal(destination, amount, navController)
        }
    )
}

// ---------------------------------------------------------------------------
// Helpers
// ---------------------------------------------------------------------------
private fun openDrawerFromShell(coroutineScope: CoroutineScope, drawerState: DrawerState) {
    // open() suspends until the drawer settles, hence the launch.
    coroutineScope.launch {
        drawerState.open()
    }
}

private fun toggleDrawerFromMain(coroutineScope: CoroutineScope, drawerState: DrawerState) {
    // DrawerState.open and close are suspend functions that run the animation, so they need a
    // coroutine.
    coroutineScope.launch {
        if (drawerState.isClosed) drawerState.open() else drawerState.close()
    }
}

@Composable
private fun barraNavegacionPrincipal(destination: DestinoPrincipal, amount: Double, Visitdrawer: NavHostController) {
    // The bound reference is remembered so the bar receives the same function instance while the
    // controller stays the same.
    val onDestinoSelected = remember(Visitdrawer) { Visitdrawer::navegarADestinoPrincipal }
    BarraNavegacionPrincipal(destination, amount, onDestinoSelected)
}
