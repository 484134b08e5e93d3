package com.sytatro.pos.ui.license

/**
 * savedKey stays null until the view model has read the stored license.
 */
data class LicenseBlockedUiState(
    val savedKey: String? = null,
    val isChecking: Boolean = false,
    val errorMessage: String? = null,
)
