package com.sytatro.pos.ui.navigation

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer's open animation finishes, so call it from a coroutine.
 */
internal suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
