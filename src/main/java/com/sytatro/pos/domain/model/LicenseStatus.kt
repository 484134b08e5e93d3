package com.sytatro.pos.domain.model

/**
 * Estados posibles de la licencia.
 */
enum class LicenseStatus {
    NOT_ACTIVATED,
    PENDING,
    /**
     * Only ACTIVE, together with a token, makes LicenseState.isUsable true.
     */
    ACTIVE,
    REVOKED,
    BLOCKED,
    EXPIRED,
    VALIDATION_REQUIRED,
}
