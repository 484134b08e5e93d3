package com.sytatro.pos.ui.navigation

import androidx.navigation.NavHostController

/** Adapts the nav host's local `irA` navigation into a handler bound to [navController]. */
internal fun principalDestinationHandler(
    navController: NavHostController,
    irA: (NavHostController, DestinoPrincipal) -> Unit,
): (DestinoPrincipal) -> Unit {
    // Every call reuses the captured controller, so the handler stays tied to this nav host.
    return { destino -> irA(navController, destino) }
}
