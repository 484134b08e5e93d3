/*
 * Holds a decoded JSON response with a success flag and an optional token, customer, referral
 * code, public key and server time.
 */
package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a body missing any key still decodes.
 */
@Serializable
data class ActivateResponseDto(
    val success: Boolean = false,
    val token: String? = null,
    val customer: String? = null,
    @SerialName("referral_code") val referralCode: String? = null,
    @SerialName("public_key") val publicKey: String? = null,
    @SerialName("server_time") val serverTime: Long? = null
)
