/*
 * Serializable response with a success flag and optional message; fields absent from the input
 * decode as false and null.
 */
package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LicenseRequestResponseDto(
    val success: Boolean = false,
    val message: String? = null,
)
