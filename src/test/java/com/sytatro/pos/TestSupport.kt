/*
 * Shared helpers that put a test behind the licence gate and give it a container on an empty
 * database. They depend on call order: the store must be written before AppContainer is built.
 */
package com.sytatro.pos

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.data.local.LicenseSecureStore
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * A getter, so each read fetches the current test application context.
 */
val appContext: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Tests of licensed work begin behind the licence gate: the test's own setup stores an active
 * licence state, as an activation would have left it, before the container reads the store.
 */
fun enterBehindLicenceGate(context: Context = appContext) = LicenseSecureStore(context).write(
    LicenseState(
        status = LicenseStatus.ACTIVE,
        licenseKey = "TEST-KEY",
        token = "test-token",
        lastValidatedAt = System.currentTimeMillis(),
    ),
)

/**
 * The container as the app builds it, behind the licence gate, on an empty database: the database
 * is one instance per process, and Robolectric keeps the process across tests.
 */
fun licensedContainer(): AppContainer {
    // Runs on the IO dispatcher and blocks until done; clearing comes first so rows left by
    // earlier tests in the same process are gone before the container reads anything.
    runBlocking(Dispatchers.IO) { AppDatabase.getInstance(appContext).clearAllTables() }
    enterBehindLicenceGate()
    return AppContainer(appContext)
}
