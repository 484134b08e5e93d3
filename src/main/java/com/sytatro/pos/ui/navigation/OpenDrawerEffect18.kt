package com.sytatro.pos.ui.navigation

import androidx.compose.material3.DrawerState

/**
 * Suspends until the open animation ends; cancellation stops it partway.
 */
internal suspend fun openDrawerEffect18(drawerState: DrawerState) {
    drawerState.open()
}
