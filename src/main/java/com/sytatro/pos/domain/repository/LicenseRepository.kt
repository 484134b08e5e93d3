package com.sytatro.pos.domain.repository

import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.model.AppUpdateInfo
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.ReferralStats
import kotlinx.coroutines.flow.Flow

interface LicenseRepository {
    fun observeLicenseState(): Flow<LicenseState>
    suspend fun getCachedState(): LicenseState
    suspend fun requestLicense(name: String, phone: String, business: String?): AppResult<String>
    /**
     * referralCode is optional; pass null when no referral applies.
     */
    suspend fun activate(licenseKey: String, referralCode: String?): AppResult<LicenseState>
    /**
     * This returns a bare state rather than an AppResult, so callers get no error case here.
     */
    suspend fun revalidate(): LicenseState
    /**
     * This is non-suspending, unlike getCachedState, so it can be called outside a coroutine.
     */
    fun refreshLocalState(): LicenseState
    suspend fun getReferralStats(): AppResult<ReferralStats>
    /** Última versión publicada del catálogo. */
    suspend fun getPublishedVersion(): AppUpdateInfo?
    /**
     * Consulta en línea el catálogo para saber si hay una versión nueva disponible.
     * Devuelve [AppResult.Success] con los datos del catálogo (con o sin
     * actualización) o un [AppResult.Error] si la consulta falló.
     */
    suspend fun consultarVersionPublicada(): AppResult<AppUpdateInfo?>
}
