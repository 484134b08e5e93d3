package com.sytatro.pos.domain.usecase

import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.model.AppUpdateInfo
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus
import com.sytatro.pos.domain.model.ReferralStats
import com.sytatro.pos.domain.model.isNewerVersion
import com.sytatro.pos.domain.repository.LicenseRepository
import kotlinx.coroutines.flow.Flow

class LicenseUseCases(
    private val repository: LicenseRepository,
) {
    fun observeLicenseState(): Flow<LicenseState> = repository.observeLicenseState()

    suspend fun getCachedState(): LicenseState = repository.getCachedState()

    fun refreshLocalState(): LicenseState = repository.refreshLocalState()

    suspend fun activate(
        licenseKey: String,
        referralCode: String? = null,
    ): AppResult<LicenseState> {
        // Trimming happens before the blank check, so a key made only of spaces is rejected.
        // "abc-1" is sent as "ABC-1".
        val cleanLicenseKey = licenseKey.trim().uppercase()
        if (cleanLicenseKey.isBlank()) return AppResult.Error("Ingresa un código de licencia.")
        // A blank referral code becomes null, so the repository never receives an empty string.
        val cleanReferralCode = referralCode
            ?.trim()
            ?.uppercase()
            ?.takeIf { it.isNotBlank() }
        return repository.activate(cleanLicenseKey, cleanReferralCode)
    }

    /**
     * Registra la solicitud de licencia.
     *
     * El teléfono es la vía de contacto, así que aquí se exige que tenga al
     * menos seis dígitos.
     */
    suspend fun requestLicense(
        name: String,
        phone: String,
        business: String,
    ): AppResult<String> {
        val cleanName = name.trim()
        val cleanPhone = phone.trim()
        if (cleanName.length < 2) return AppResult.Error("Escribe tu nombre.")
        // Digits are counted anywhere in the text, so "+52 55 1234" passes with eight. Spaces and
        // symbols stay in the value that is sent.
        if (cleanPhone.count { it.isDigit() } < 6) {
            return AppResult.Error("Escribe un teléfono válido: es la vía por la que te contactaremos.")
        }
        return repository.requestLicense(
            cleanName,
            cleanPhone,
            business.trim().takeIf { it.isNotBlank() },
        )
    }

    suspend fun revalidate(): LicenseState = repository.revalidate()

    suspend fun revalidateIfStale(maxAgeMillis: Long = 60_000L) {
        val state = repository.getCachedState()
        // Any status other than these three returns without contacting the repository.
        if (state.status !in setOf(LicenseStatus.ACTIVE, LicenseStatus.EXPIRED, LicenseStatus.VALIDATION_REQUIRED)) return
        val age = state.lastValidatedAt?.let { System.currentTimeMillis() - it }
        if (
            state.status != LicenseStatus.ACTIVE ||
            age == null ||
            age !in 0 until maxAgeMillis
        ) {
            // For ACTIVE, this runs when there is no validation time, when the age is at least
            // maxAgeMillis, or when the age is negative (the clock moved back). With the default
            // 60_000, an age of 59_999 skips and 60_000 revalidates. EXPIRED and
            // VALIDATION_REQUIRED always revalidate.
            repository.revalidate()
        }
    }

    suspend fun getReferralStats(): AppResult<ReferralStats> = repository.getReferralStats()

    /**
     * Devuelve la versión publicada solo si es más nueva que la instalada;
     * null si no hay versión publicada o la app ya está al día.
     */
    suspend fun getAvailableUpdate(installedVersion: String): AppUpdateInfo? =
        repository.getPublishedVersion()
            ?.takeIf { it.latestVersion.isNewerVersion(installedVersion) }

    /**
     * Variante de [getAvailableUpdate] que conserva el error del repositorio.
     *
     * Devuelve AppResult.Success(null) cuando ya está al día o no hay versión
     * publicada: es un resultado válido, no un error.
     */
    suspend fun consultarActualizacion(installedVersion: String): AppResult<AppUpdateInfo?> =
        when (val result = repository.consultarVersionPublicada()) {
            is AppResult.Success -> AppResult.Success(
                result.data?.takeIf { it.latestVersion.isNewerVersion(installedVersion) },
            )
            is AppResult.Error -> result
        }
}
