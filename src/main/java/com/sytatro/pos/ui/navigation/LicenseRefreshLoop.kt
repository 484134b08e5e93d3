package com.sytatro.pos.ui.navigation

import com.sytatro.pos.core.di.AppContainer
import kotlinx.coroutines.delay

suspend fun licenseRefreshLoop(container: AppContainer) {
    // Never exits on its own; cancelling the coroutine ends it at delay.
    while (true) {
        container.licenseUseCases.refreshLocalState()
        // The wait follows each refresh, so one pass takes refresh time plus one second.
        delay(1_000L)
    }
}
