package com.sytatro.pos.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.ui.notices.AvisosScreen
import com.sytatro.pos.ui.notices.AvisosViewModel
import com.sytatro.pos.ui.products.ProductListScreen
import com.sytatro.pos.ui.products.ProductListViewModel
import com.sytatro.pos.ui.referral.ReferralScreen
import com.sytatro.pos.ui.referral.ReferralViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun AvisosRoute(
    navController: NavHostController,
    appContainer: AppContainer,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // The factory is used only if no AvisosViewModel exists for the current owner. Later
    // recompositions get the existing one.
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
    // As with the other routes, appContainer.licenseUseCases is read only when a new
    // ReferralViewModel is created.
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
    selectedRouteIndex: State<Int>,
    primaryDestinations: DestinoPrincipal,
    barHeightDp: Dp,
    animatedContentScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // The initializer runs only when the current ViewModelStoreOwner has no ProductListViewModel
    // yet, so recompositions reuse the same instance and keep its state.
    val productListViewModel = viewModel<ProductListViewModel>(factory = viewModelFactory {
        addInitializer(ProductListViewModel::class) {
            ProductListViewModel(appContainer.productUseCases)
        }
    })
    // Reading selectedRouteIndex.value here makes this route recompose whenever the index changes.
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
        selectedRouteIndex = selectedRouteIndex.value,
        bottomBarContent = {
            BarraNavegacionPrincipal(
                primaryDestinations,
                barHeightDp,
                navController::navigateFromBar
            )
        }
    )
}
