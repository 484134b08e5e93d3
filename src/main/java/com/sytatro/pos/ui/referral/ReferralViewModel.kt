/*
 * Feeds the referral screen a StateFlow of ReferralUiState, loading once at construction and again
 * whenever load is called. Each load first shows any cached code with loading set, then either
 * copies all fetched stats in or keeps the prior values and records the error message.
 */
package com.sytatro.pos.ui.referral

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.usecase.LicenseUseCases
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReferralViewModel(
    private val licenseUseCases: LicenseUseCases,
) : ViewModel() {
    private val _state = MutableStateFlow(ReferralUiState())
    val state: StateFlow<ReferralUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            val cached = licenseUseCases.getCachedState()
            // Show the cached referral code while the stats are being fetched
            _state.update {
                // An existing code wins over the cached one, so a reload keeps the last fetched
                // code and the cache only fills a still-null code.
                it.copy(referralCode = it.referralCode ?: cached.referralCode, isLoading = true, errorMessage = null)
            }

            when (val result = licenseUseCases.getReferralStats()) {
                is AppResult.Success -> _state.update {
                    val stats = result.data
                    it.copy(
                        referralCode = stats.referralCode,
                        totalReferrals = stats.totalReferrals,
                        totalEarned = stats.totalEarned,
                        pending = stats.pending,
                        paid = stats.paid,
                        rewardPerReferral = stats.rewardPerReferral,
                        currency = stats.currency,
                        isLoading = false,
                        errorMessage = null,
                    )
                }
                is AppResult.Error -> _state.update {
                    // Earlier stats stay in place on failure, so a failed reload still shows the
                    // last successful numbers beside the error.
                    it.copy(isLoading = false, errorMessage = result.message)
                }
            }
        }
    }
}
