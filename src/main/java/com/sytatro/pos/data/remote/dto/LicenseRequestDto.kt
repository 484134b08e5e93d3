/*
 * Serializable request body with applicant contact details, device info and a fingerprint; only
 * business may be null.
 */
package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LicenseRequestDto(
    val name: String,
    val phone: String,
    val business: String? = null,
    val device: DeviceInfoDto,
    val fingerprint: String,
)
