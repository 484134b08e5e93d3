package com.sytatro.pos.ui.navigation

import com.sytatro.pos.core.di.AppContainer

/**
 * Suspends the caller until the use case returns, so call it from a coroutine.
 */
suspend fun revalidateLicenseOnStart(container: AppContainer) {
    container.licenseUseCases.revalidateIfStale()
}
