package com.sytatro.pos.domain.model

/**
 * Marca temporal del servidor vinculada al reloj elapsed, al reloj de pared
 * y al contador de arranques del dispositivo.
 */
data class LicenseTimeAnchor(
    val serverMillis: Long,
    val elapsedMillis: Long,
    val wallMillis: Long,
    val bootCount: Int,
)
