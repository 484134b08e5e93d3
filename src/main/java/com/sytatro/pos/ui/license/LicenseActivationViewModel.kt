/*
 * Keeps the license screen state in one StateFlow and changes it only through copy-based updates.
 * Input handlers write a field and clear the matching error. activate and sendLicenseRequest read
 * the inputs, mark progress, call LicenseUseCases in viewModelScope, then fold the AppResult into
 * success or error fields. A sent request's payload stays in requestSent until consumeRequestSent
 * clears it.
 */
package com.sytatro.pos.ui.license

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.usecase.LicenseUseCases
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LicenseActivationViewModel(
    private val licenseUseCases: LicenseUseCases,
) : ViewModel() {

    private val _state = MutableStateFlow(LicenseActivationUiState())
    /**
     * Only this class writes the state; collectors get this read-only view.
     */
    val state: StateFlow<LicenseActivationUiState> = _state.asStateFlow()

    /**
     * Editing either activation field clears errorMessage, so an earlier failure disappears as
     * soon as the user types.
     */
    fun onLicenseKeyChange(value: String) {
        _state.update { it.copy(licenseKeyInput = value, errorMessage = null) }
    }

    fun onReferralCodeChange(value: String) {
        _state.update { it.copy(referralCodeInput = value, errorMessage = null) }
    }

    fun openRequestForm() {
        _state.update { it.copy(showRequestForm = true, requestError = null) }
    }

    fun closeRequestForm() {
        _state.update { it.copy(showRequestForm = false, requestError = null) }
    }

    fun onRequestNameChange(value: String) {
        _state.update { it.copy(requestName = value, requestError = null) }
    }

    fun onRequestPhoneChange(value: String) {
        _state.update { it.copy(requestPhone = value, requestError = null) }
    }

    fun onRequestBusinessChange(value: String) {
        _state.update { it.copy(requestBusiness = value, requestError = null) }
    }

    /**
     * Resets requestSent to null; until this is called it keeps the last success payload.
     */
    fun consumeRequestSent() {
        _state.update { it.copy(requestSent = null) }
    }

    fun sendLicenseRequest() {
        val current = _state.value
        // Ignores a repeat call while a request is already marked as in flight.
        if (current.isSendingRequest) return
        viewModelScope.launch {
            _state.update { it.copy(isSendingRequest = true, requestError = null) }
            // The three fields come from the snapshot taken before launch, not from the state at
            // the moment of this call.
            val result = licenseUseCases.requestLicense(
                current.requestName,
                current.requestPhone,
                current.requestBusiness,
            )
            // On success the form closes and its fields are emptied; on error the inputs are kept
            // so the user can send again.
            _state.update {
                when (result) {
                    is AppResult.Success -> it.copy(
                        isSendingRequest = false,
                        showRequestForm = false,
                        requestName = "",
                        requestPhone = "",
                        requestBusiness = "",
                        requestSent = result.data,
                    )
                    is AppResult.Error -> it.copy(
                        isSendingRequest = false,
                        requestError = result.message,
                    )
                }
            }
        }
    }

    fun activate() {
        val key = _state.value.licenseKeyInput
        val referral = _state.value.referralCodeInput
        // Key and referral are read before launching, so edits made during the call do not change
        // this attempt.
        viewModelScope.launch {
            _state.update { it.copy(isActivating = true, errorMessage = null) }
            val result = licenseUseCases.activate(key, referral)
            when (result) {
                is AppResult.Success -> _state.update {
                    it.copy(isActivating = false, activated = true)
                }
                is AppResult.Error -> _state.update {
                    it.copy(isActivating = false, errorMessage = result.message)
                }
            }
        }
    }
}
