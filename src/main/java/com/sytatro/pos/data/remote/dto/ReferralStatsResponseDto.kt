package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ============ Referral Stats Response ============

@Serializable
data class ReferralStatsResponseDto(
    val success: Boolean = false,
    @SerialName("referral_code") val referralCode: String? = null,
    @SerialName("total_referrals") val totalReferrals: Int = 0,
    @SerialName("total_earned") val totalEarned: Double = 0.0,
    val pending: Double = 0.0,
    val paid: Double = 0.0,
    @SerialName("reward_per_referral") val rewardPerReferral: Double = 5.0,
    val currency: String = "USD"
)
