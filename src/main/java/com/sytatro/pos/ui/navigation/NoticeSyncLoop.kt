package com.sytatro.pos.ui.navigation

import com.sytatro.pos.core.di.AppContainer
import kotlinx.coroutines.delay

suspend fun noticeSyncLoop(container: AppContainer) {
    // Runs until the coroutine is cancelled; delay throws CancellationException then.
    while (true) {
        // Sync notices for app version "2.10", once per hour.
        container.noticeUseCases.sincronizar("2.10")
        // 60 * 60 * 1,000 = 3,600,000 ms; the first sync runs before any wait.
        delay(60L * 60L * 1_000L)
    }
}
