package com.sytatro.pos.license

import android.content.Context
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.sytatro.pos.LicenseStandIn
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.core.util.DeviceFingerprint
import com.sytatro.pos.data.license.LicenseClockSnapshot
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.data.local.LicenseSecureStore
import com.sytatro.pos.data.remote.NetworkModule
import com.sytatro.pos.data.remote.dto.DeviceInfoDto
import com.sytatro.pos.data.repository.LicenseRepositoryImpl
import com.sytatro.pos.data.repository.NoticeRepositoryImpl
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus
import com.sytatro.pos.domain.usecase.LicenseUseCases
import com.sytatro.pos.domain.usecase.NoticeUseCases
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LicenseServerJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun standIn() {
        LicenseStandIn.url
    }

    // Built as AppContainer builds it.
    private fun licenseUseCases() = LicenseUseCases(
        LicenseRepositoryImpl(
            api = NetworkModule.provideLicenseApi(),
            secureStore = LicenseSecureStore(context),
            fingerprint = DeviceFingerprint.generate(context),
            deviceInfo = DeviceInfoDto("Robolectric", "host", "15", "2.10"),
            clockSnapshot = { LicenseClockSnapshot(System.currentTimeMillis(), SystemClock.elapsedRealtime(), -1) },
        ),
    )

    @Test
    fun activationIsRefusedAndTheLicenceStaysNotActivated() = runBlocking {
        val license = licenseUseCases()
        assertEquals(AppResult.Error("Ingresa un código de licencia."), license.activate("   "))
        assertEquals(AppResult.Error("El código de licencia no existe."), license.activate("abc-123", "ref1"))
        assertEquals(LicenseStatus.NOT_ACTIVATED, license.getCachedState().status)
    }

    @Test
    fun licenceRequestIsRefused() = runBlocking {
        val license = licenseUseCases()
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
        LicenseSecureStore(context).write(
            LicenseState(status = LicenseStatus.ACTIVE, licenseKey = "TEST-KEY", token = "test-token"),
        )
        val license = licenseUseCases()
        license.revalidateIfStale()
        assertEquals(LicenseStatus.REVOKED, license.getCachedState().status)
        assertFalse(license.getCachedState().isUsable)
    }

    @Test
    fun updateCheckReportsOnlyANewerVersion() = runBlocking {
        val license = licenseUseCases()
        assertEquals("2.11", license.getAvailableUpdate("2.10")?.latestVersion)
        assertNull(license.getAvailableUpdate("2.11.1"))
    }

    @Test
    fun noticesSyncStoresTheStandInsNoticesCountsThemAndMarksThemRead() = runBlocking {
        val db = AppDatabase.getInstance(context)
        withContext(Dispatchers.IO) { db.clearAllTables() }
        val notices = NoticeUseCases(NoticeRepositoryImpl(NetworkModule.provideLicenseApi(), db.noticeDao(), context), licenseUseCases())
        notices.sincronizar("2.10")
        assertEquals(
            listOf("Versión 2.11 disponible", "Ticket corregido", "Bienvenido a SytaTro"),
            notices.observeAvisos().first().map { it.titulo },
        )
        assertEquals(3, notices.observeSinLeer().first())
        notices.marcarLeidos()
        assertEquals(0, notices.observeSinLeer().first())
    }

    @Test
    fun referralStatsNeedALicence() = runBlocking {
        assertEquals(
            AppResult.Error("Activa una licencia para ver tu programa de referidos."),
            licenseUseCases().getReferralStats(),
        )
    }
}
