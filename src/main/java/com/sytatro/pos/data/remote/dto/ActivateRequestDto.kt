/*
 * Request body for license activation, serialized with kotlinx.serialization under the listed
 * snake_case keys.
 */
package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * referralCode defaults to null, so callers without a code may omit it.
 */
@Serializable
data class ActivateRequestDto(
    @SerialName("license") val license: String,
    @SerialName("fingerprint") val fingerprint: String,
    @SerialName("device") val device: DeviceInfoDto,
    @SerialName("license_protocol") val licenseProtocol: Int,
    @SerialName("referral_code") val referralCode: String? = null
)
