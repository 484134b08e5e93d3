/*
 * Immutable snapshot of the license screen: activation inputs, progress and error, plus a separate
 * request form with its own fields, progress, error and sent message.
 */
package com.sytatro.pos.ui.license

data class LicenseActivationUiState(
    val licenseKeyInput: String = "",
    val referralCodeInput: String = "",
    val isActivating: Boolean = false,
    val errorMessage: String? = null,
    val activated: Boolean = false,
    val showRequestForm: Boolean = false,
    val requestName: String = "",
    val requestPhone: String = "",
    val requestBusiness: String = "",
    val isSendingRequest: Boolean = false,
    val requestError: String? = null,
    val requestSent: String? = null,
)
