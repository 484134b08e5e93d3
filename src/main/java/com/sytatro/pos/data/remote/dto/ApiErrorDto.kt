/*
 * Holds a decoded JSON error body, and each field defaults to null when its key is absent.
 */
package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorDto(
    val success: Boolean? = null,
    val valid: Boolean? = null,
    val error: String? = null
)
