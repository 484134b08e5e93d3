package com.sytatro.pos.domain.model

/** Estadísticas del programa de referidos: código + ganancias agregadas. */
data class ReferralStats(
    val referralCode: String,
    val totalReferrals: Int,
    val totalEarned: Double,
    val pending: Double,
    val paid: Double,
    val rewardPerReferral: Double,
    val currency: String,
)
