package com.sytatro.pos.domain.model

/**
 * Estado de la licencia en el dispositivo.
 *
 * Campos para licencias temporales:
 *  - [plan]:              qué tipo de licencia es (PERPETUAL por defecto)
 *  - [expiresAtMillis]:   fecha absoluta de expiración
 *  - [verificationKey]:   clave de verificación
 *  - [timeAnchor]:        marca del servidor + reloj del dispositivo
 */
data class LicenseState(
    val status: LicenseStatus,
    val licenseKey: String? = null,
    val customerName: String? = null,
    val token: String? = null,
    val lastValidatedAt: Long? = null,
    val referralCode: String? = null,
    val plan: LicensePlan = LicensePlan.PERPETUAL,
    /** Fecha absoluta de expiración en epoch millis. */
    val expiresAtMillis: Long? = null,
    /** Clave de verificación. */
    val verificationKey: String? = null,
    /** Ancla de tiempo del servidor ligada al reloj del dispositivo. */
    val timeAnchor: LicenseTimeAnchor? = null,
) {
    /**
     * Requires both ACTIVE status and a token; ACTIVE with a null token is still unusable.
     */
    val isUsable: Boolean get() = status == LicenseStatus.ACTIVE && token != null

    /** `true` si el plan no es perpetual o hay fecha de expiración. */
    val isTemporal: Boolean get() = plan != LicensePlan.PERPETUAL || expiresAtMillis != null

    companion object {
        /**
         * Every other field keeps its default: nulls and PERPETUAL plan, so isTemporal and
         * isUsable are both false.
         */
        val NotActivated = LicenseState(status = LicenseStatus.NOT_ACTIVATED)
    }
}
