package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Respuesta del servidor a una petición de validación.
 */
@Serializable
data class ValidateResponseDto(
    val valid: Boolean = false,
    val token: String? = null,
    @SerialName("public_key") val publicKey: String? = null,
    @SerialName("server_time") val serverTime: Long? = null,
)
