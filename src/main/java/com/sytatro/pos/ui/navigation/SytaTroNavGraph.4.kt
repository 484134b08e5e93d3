package com.sytatro.pos.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus
import com.sytatro.pos.ui.backup.BackupScreen
import com.sytatro.pos.ui.backup.BackupViewModel
import com.sytatro.pos.ui.home.InicioScreen
import com.sytatro.pos.ui.home.InicioViewModel
import com.sytatro.pos.ui.license.LicenseActivationScreen
import com.sytatro.pos.ui.license.LicenseActivationViewModel
import com.sytatro.pos.ui.license.LicenseBlockedScreen
import com.sytatro.pos.ui.license.LicenseBlockedViewModel
import com.sytatro.pos.ui.theme.panelFondo
import com.sytatro.pos.ui.theme.panelTinta
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun licenseActivationDestination(
    controller: NavHostController,
    container: AppContainer,
    @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
    @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
) {
    val factory = viewModelFactory {
        initializer {
            LicenseActivationViewModel(container.licenseUseCases)
        }
    }
    // viewModel() returns the instance already held by the current store owner, which under
    // NavHost is this back-stack entry. The factory only runs when none exists yet, so the use
    // cases are bound once per entry, not on every recomposition.
    val vm: LicenseActivationViewModel = viewModel(factory = factory)
    // On success this goes to "menu" after popping every back-stack entry, so Back cannot return
    // to activation.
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
    // Leaving this screen also clears the whole stack, so activation becomes the only entry and
    // Back cannot return here.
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
            InicioViewModel(container.dashboardUseCases, container.licenseUseCases)
        }
    }
    val vm: InicioViewModel = viewModel(factory = factory)
    // drawerState.open() suspends, so it runs in the given scope. Reading countState.value here
    // makes this destination recompose when the count changes.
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
            controller::navigate,
            panelFondo,
            panelTinta,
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
    // Back pops this entry, which returns to the screen that opened backup and clears its
    // ViewModel.
    BackupScreen(
        vm,
        { controller.popBackStack() },
    )
}
