/*
 * Immutable snapshot of the referral screen, starting as loading with no code, zero totals and no
 * error.
 */
package com.sytatro.pos.ui.referral

data class ReferralUiState(
    val referralCode: String? = null,
    val totalReferrals: Int = 0,
    val totalEarned: Double = 0.0,
    val pending: Double = 0.0,
    val paid: Double = 0.0,
    val rewardPerReferral: Double = 5.0,
    val currency: String = "USD",
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
)
