/*
 * Holds the state of the license-blocked screen in a StateFlow and lets the user retry using the
 * license key cached on the device. On creation it loads that saved key. retry then either
 * revalidates a cached license that is expired or awaiting validation, or reactivates with the
 * saved key. It sets isChecking while the work runs and leaves an error message on failure, which
 * consumeError clears once the UI has shown it.
 */
package com.sytatro.pos.ui.license

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.model.LicenseStatus
import com.sytatro.pos.domain.usecase.LicenseUseCases

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LicenseBlockedViewModel(private val licenseUseCases: LicenseUseCases) : ViewModel() {

    private val _state = MutableStateFlow(LicenseBlockedUiState())
    val state: StateFlow<LicenseBlockedUiState> = _state.asStateFlow()

    init {
        // Pre-load para mostrar al usuario qué clave guardada tiene.
        viewModelScope.launch {
            _state.update { it.copy(savedKey = licenseUseCases.getCachedState().licenseKey) }
        }
    }

    fun retry() {
        val key = _state.value.savedKey
        // Returns early while an earlier check still has isChecking set.
        if (_state.value.isChecking) return
        // This shows a message without any network call when no key is saved. savedKey may also
        // still be null if the init coroutine has not finished yet.
        if (key.isNullOrBlank()) {
            _state.update { it.copy(errorMessage = "No hay ninguna licencia guardada en este dispositivo. Ingresa tu código.") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isChecking = true, errorMessage = null) }
            // Si la licencia cacheada está vencida o requiere validación, basta
            // con revalidarla; si no, se reactiva con la clave guardada.
            val cachedState = licenseUseCases.getCachedState()
            // The status is read from the cache at this moment, not from UI state. EXPIRED or
            // VALIDATION_REQUIRED goes to revalidate, and every other status falls through to
            // activate(key).
            if (cachedState.status == LicenseStatus.EXPIRED ||
                cachedState.status == LicenseStatus.VALIDATION_REQUIRED
            ) {
                val refreshed = licenseUseCases.revalidate()
                _state.update {
                    it.copy(
                        isChecking = false,
                        errorMessage = when {
                            // Only an unusable result sets a message: EXPIRED gets the renewal
                            // hint, and any other status gets the connectivity hint.
                            refreshed.isUsable -> null
                            refreshed.status == LicenseStatus.EXPIRED -> "La licencia sigue vencida. Si ya la renovaste, comprueba tu conexión e inténtalo otra vez."
                            else -> "No se pudo comprobar. Conecta el teléfono a internet y vuelve a intentarlo."
                        }
                    )
                }
                // Ends here so activate is not also called after a revalidation.
                return@launch
            }
            // Success only clears isChecking. An error surfaces the message carried by
            // AppResult.Error.
            when (val result = licenseUseCases.activate(key)) {
                is AppResult.Success -> _state.update { it.copy(isChecking = false) }
                is AppResult.Error -> _state.update { it.copy(isChecking = false, errorMessage = result.message) }
            }
        }
    }

    fun consumeError() = _state.update { it.copy(errorMessage = null) }
}
