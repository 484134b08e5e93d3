package com.sytatro.pos.ui.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.compose.rememberNavController
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.core.di.LocalAppContainer
import com.sytatro.pos.ui.splash.WelcomeScreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 3,600,000 ms = 60 × 60 × 1000, so one hour between advisory checks.
 */
private const val ESPERA_ENTRE_CONSULTAS_DE_AVISOS = 3_600_000L

// Root composable that watches the license state, starts the
// license advisory checks and shows the welcome overlay over the nav host.
@Composable
fun SytaTroNavGraph() {
    val navController = rememberNavController()
    val container = LocalAppContainer.current
    val licenseState by container.licenseUseCases.observeLicenseState().collectAsStateWithLifecycle(initialValue = null)
    val advisoryScope = rememberCoroutineScope()

    // Launched in the composition scope rather than a lifecycle scope, so a check started here is
    // not cancelled when the app stops.
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        advisoryScope.launch { checkLicenseAdvisories(container) }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(lifecycleOwner) {
        // Watching runs only while STARTED. It is cancelled on stop and restarted from scratch on
        // each return.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            container.watchLicenseState()
        }
    }

    // Cada 60 min mientras la app permanece abierta.
    LaunchedEffect(lifecycleOwner, container) {
        // Restarting on each STARTED means the first check runs at once and the hour is counted
        // again from then.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (isActive) {
                checkLicenseAdvisories(container)
                delay(ESPERA_ENTRE_CONSULTAS_DE_AVISOS)
            }
        }
    }

    // Bienvenida encima del host (que ya carga y decide primera pantalla). Sin flash ni pop-in.
    var welcomeDismissed by rememberSaveable { mutableStateOf(false) }
    val resolvedState = licenseState
    // Stays visible until the license state first emits, even if already dismissed. Dismissal
    // survives configuration changes.
    val showWelcome = resolvedState == null || !welcomeDismissed

    Box(modifier = Modifier.fillMaxSize()) {
        // The host is composed only after a real state arrives, so it never picks its first screen
        // from null.
        if (resolvedState != null) {
            SytaTroNavHost(
                navController,
                container,
                licenseState,
                resolvedState,
            )
        }
        androidx.compose.animation.AnimatedVisibility(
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

private suspend fun AppContainer.watchLicenseState() {
    // Never exits on its own; cancelling the coroutine ends it at delay.
    while (true) {
        licenseUseCases.refreshLocalState()
        // The wait follows each refresh, so one pass takes refresh time plus one second.
        delay(1_000L)
    }
}

/**
 * Suspends the caller until the use cases return, so call it from a coroutine.
 */
private suspend fun checkLicenseAdvisories(container: AppContainer) {
    container.licenseUseCases.revalidateIfStale()
    // Sync notices for app version "2.10"; the caller repeats this once per hour.
    container.noticeUseCases.sincronizar("2.10")
}
