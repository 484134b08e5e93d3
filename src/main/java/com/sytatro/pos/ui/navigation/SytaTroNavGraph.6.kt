package com.sytatro.pos.ui.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.ui.products.ProductBulkDeleteScreen
import com.sytatro.pos.ui.products.ProductBulkDeleteViewModel
import com.sytatro.pos.ui.products.ProductFormScreen
import com.sytatro.pos.ui.products.ProductFormViewModel
import com.sytatro.pos.ui.products.ProductImportScreen
import com.sytatro.pos.ui.products.ProductImportViewModel
import com.sytatro.pos.ui.sales.SalesScreen
import com.sytatro.pos.ui.sales.SalesViewModel
import kotlinx.coroutines.CoroutineScope

private fun NavGraphBuilder.productFormScreens(
    controller: NavHostController,
    container: AppContainer,
) {
    composable(
        route = "productos/formulario/{productId}",
        arguments = listOf(navArgument("productId") {
            type        = NavType.LongType
            defaultValue = -1L
        }),
    ) { backStack ->
        val id = backStack.arguments?.getLong("productId") ?: -1L
        // An id of zero or less, including the -1 default and fallback, becomes a null productId;
        // only positive ids are passed on.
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
        // Back and success both pop one entry, returning to whichever screen opened the form.
        ProductFormScreen(
            vm        = vm,
            onBack    = { controller.popBackStack() },
            onSuccess = { controller.popBackStack() },
        )
    }
}

private fun NavGraphBuilder.productImportScreens(
    controller: NavHostController,
    container: AppContainer,
) {
    composable(
        route = "productos/importar",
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
        // Cancelling and finishing the import both pop one entry.
        ProductImportScreen(
            vm     = vm,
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
        route = "productos/eliminar",
    ) {
        val vm: ProductBulkDeleteViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    ProductBulkDeleteViewModel(
                        container.productUseCases,
                        container.productFileImporter,
                    )
                }
            }
        )
        ProductBulkDeleteScreen(
            vm     = vm,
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
    cartCount: State<Int>,
    currentPrincipal: DestinoPrincipal,
    dimensions: Double,
) {
    // SalesViewModel usa el NavBackStackEntry de "sales_graph" como ancla de lifecycle
    composable(
        route = DestinoPrincipal.Ventas.route,
    ) { backStack ->
        val salesOwner = remember(backStack) {
            // Throws if "sales_graph" is not on the back stack, so this route must only be reached
            // inside that graph. Keying remember on backStack looks the entry up once per entry.
            controller.getBackStackEntry("sales_graph")
        }
        // Scoped to the graph entry rather than this destination, so every destination in
        // "sales_graph" shares one SalesViewModel, which is cleared only when that graph entry is
        // popped.
        val vm: SalesViewModel = viewModel(
            viewModelStoreOwner = salesOwner,
            factory = viewModelFactory {
                // Runs only when salesOwner's store holds no SalesViewModel yet. Later
                // compositions reuse the existing instance with the dependencies it was first
                // built with.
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
            cartCount        = cartCountValue(cartCount),
            onOpenMenu   = { openDrawer(scope, drawerState) },
            onOpenSettings   = { controller.navigate("settings") },
            onOpenNotices    = { controller.navigate("notices") },
        ) {
            salesScreenContent(
                currentPrincipal,
                dimensions,
                controller,
            )
        }
    }
}
