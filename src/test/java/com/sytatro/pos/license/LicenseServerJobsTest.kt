/*
 * Runs the licence, notice, update and referral jobs of AppContainer against the server reached
 * through LicenseStandIn. Each test builds its own container on the Robolectric application, so
 * state passes between steps only through LicenseSecureStore, the database and WorkManager. Tests
 * that need a licence to be checked write an ACTIVE one to the store first. Revalidation or the
 * worker then asks the server and stores the refused outcome as REVOKED.
 */
package com.sytatro.pos.license

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.sytatro.pos.LicenseStandIn
import com.sytatro.pos.SytaTroApplication
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.data.local.LicenseSecureStore
import com.sytatro.pos.data.worker.LicenseValidationWorker
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The jobs that rest on the licence server, against stubs/licenseserver (which refuses every licence). */
@RunWith(RobolectricTestRunner::class)
class LicenseServerJobsTest {
    private val app = ApplicationProvider.getApplicationContext<SytaTroApplication>()

    @Before
    fun standIn() {
        // The value is unused; the read only has to happen before any test builds an AppContainer.
        LicenseStandIn.url
    }

    /** A licence the store holds as active, so that revalidation asks the server (test setup only). */
    private fun storeActiveLicence() = LicenseSecureStore(app).write(
        LicenseState(status = LicenseStatus.ACTIVE, licenseKey = "TEST-KEY", token = "test-token"),
    )

    @Test
    fun activationIsRefusedAndTheLicenceStaysNotActivated() = runBlocking {
        val license = AppContainer(app).licenseUseCases
        // A key of three spaces counts as blank.
        assertEquals(AppResult.Error("Ingresa un código de licencia."), license.activate("   "))
        assertEquals(AppResult.Error("El código de licencia no existe."), license.activate("abc-123", "ref1"))
        // After both refusals the cached status is still NOT_ACTIVATED; a refusal stores nothing.
        assertEquals(LicenseStatus.NOT_ACTIVATED, license.getCachedState().status)
    }

    @Test
    fun licenceRequestIsRefused() = runBlocking {
        val license = AppContainer(app).licenseUseCases
        // A malformed phone such as "12-345" gets the phone message. With a well-formed phone the
        // request is sent, and the server's 404 status comes back inside the error text.
        assertEquals(
            AppResult.Error("Escribe un teléfono válido: es la vía por la que te contactaremos."),
            license.requestLicense("Ana", "12-345", ""),
        )
        assertEquals(
            AppResult.Error("No se pudo enviar la solicitud (código 404)."),
            license.requestLicense("Ana", "+52 55 1234 5678", "Tienda Ana"),
        )
    }

    @Test
    fun revalidationKeepsARefusedLicenceUnusable() = runBlocking {
        // Written before the container is built, so revalidateIfStale finds an ACTIVE licence it
        // must check with the server.
        storeActiveLicence()
        val license = AppContainer(app).licenseUseCases
        license.revalidateIfStale()
        // The server's refusal turns ACTIVE into REVOKED, and isUsable follows as false.
        assertEquals(LicenseStatus.REVOKED, license.getCachedState().status)
        assertFalse(license.getCachedState().isUsable)
    }

    @Test
    fun theHourlyWorkerKeepsARefusedLicenceUnusable() {
        storeActiveLicence()
        // WorkManager keeps one instance per process: bind it to this test's app, then start the app again.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build()))
        app.onCreate()
        val workManager = WorkManager.getInstance(app)
        val scheduled = workManager.getWorkInfosForUniqueWork(LicenseValidationWorker.UNIQUE_WORK_NAME).get()
        // A single ENQUEUED entry shows onCreate scheduled the unique work once.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), scheduled.map { it.state })
        // A one-time run of the same worker class is enqueued, so the test need not wait for the
        // scheduled period.
        val run = OneTimeWorkRequest.from(LicenseValidationWorker::class.java).also { workManager.enqueue(it) }
        // Idles the main looper so WorkManager's main-thread callbacks run, sleeping 20 ms between
        // checks. There is no timeout, so a worker that never finishes hangs the test.
        while (workManager.getWorkInfoById(run.id).get()?.state?.isFinished != true) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The run reports SUCCEEDED even though the licence is refused. The outcome is only
        // visible in the stored status, read back through app.container.
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(run.id).get()?.state)
        assertEquals(LicenseStatus.REVOKED, app.container.licenseUseCases.refreshLocalState().status)
    }

    @Test
    fun noticesSyncStoresTheStandInsNoticesCountsThemAndMarksThemRead() = runBlocking {
        // Notices live in the database, so the tables are cleared for the unread count to start
        // from zero.
        withContext(Dispatchers.IO) { AppDatabase.getInstance(app).clearAllTables() }
        val notices = AppContainer(app).noticeUseCases
        notices.sincronizar("2.10")
        assertEquals(
            listOf("Versión 2.11 disponible", "Ticket corregido", "Bienvenido a SytaTro"),
            notices.observeAvisos().first().map { it.titulo },
        )
        // All three arrive unread; marcarLeidos brings observeSinLeer down to zero.
        assertEquals(3, notices.observeSinLeer().first())
        notices.marcarLeidos()
        assertEquals(0, notices.observeSinLeer().first())
    }

    @Test
    fun updateCheckReportsOnlyANewerVersion() = runBlocking {
        val license = AppContainer(app).licenseUseCases
        // Version "2.10" is offered 2.11. "2.11.1" is already past it, so getAvailableUpdate
        // returns null.
        assertEquals("2.11", license.getAvailableUpdate("2.10")?.latestVersion)
        assertNull(license.getAvailableUpdate("2.11.1"))
    }

    @Test
    fun referralStatsNeedALicence() = runBlocking {
        // With nothing stored as active, getReferralStats fails with the activate-a-licence
        // message.
        assertEquals(
            AppResult.Error("Activa una licencia para ver tu programa de referidos."),
            AppContainer(app).licenseUseCases.getReferralStats(),
        )
    }
}
