package com.sytatro.pos.ui.navigation

import androidx.navigation.NavHostController

/**
 * Implements the function type so it can go wherever a (DestinoPrincipal) -> Unit lambda is
 * expected.
 */
internal class NavigateToPrincipal17(
    private val navController: NavHostController,
) : (DestinoPrincipal) -> Unit {
    override fun invoke(destino: DestinoPrincipal) = irA(navController, destino)
}
