/*
 * Holds the receipt printer settings for the settings screen and writes each field edit straight
 * back through the use cases. The config flow starts from getConfig() and then follows whatever
 * observeConfig() emits. Each handler copies the current config with one field changed and saves
 * the whole object.
 */
package com.sytatro.pos.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.usecase.PrinterUseCases
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Configuracion. Cada campo de pantalla se persiste al cambiar.
 * [config] refleja la configuración observada desde [PrinterUseCases].
 */
class ConfiguracionViewModel(private val printerUseCases: PrinterUseCases) : ViewModel() {

    /**
     * Eagerly starts collecting when the view model is created, and the getConfig() seed gives
     * value a config before the first emission.
     */
    val config: StateFlow<PrinterConfig> =
        printerUseCases.observeConfig()
            .stateIn(viewModelScope, SharingStarted.Eagerly, printerUseCases.getConfig())

    fun onNombreCajeroChange(valor: String) = actualizar { it.copy(cashierName = valor) }

    fun onTelefonoCajeroChange(valor: String) = actualizar {
        // Keeps only digits, '+' and spaces, so "(555) 12-34" is saved as "555 1234".
        it.copy(cashierPhone = valor.filter { ch -> ch.isDigit() || ch == '+' || ch == ' ' })
    }

    fun onNombreNegocioChange(valor: String) = actualizar { it.copy(businessName = valor) }

    /** El NIC se guarda sin espacios al inicio ni al final. */
    fun onNicChange(valor: String) = actualizar { it.copy(businessNic = valor.trim()) }

    fun onDireccionChange(valor: String) = actualizar { it.copy(businessAddress = valor) }

    fun onTelefonoNegocioChange(valor: String) = actualizar { it.copy(businessPhone = valor) }

    fun onMensajeFinalChange(valor: String) = actualizar { it.copy(footer = valor) }

    private fun actualizar(cambio: (PrinterConfig) -> PrinterConfig) {
        // The copy starts from config.value, which changes only when observeConfig() emits.
        printerUseCases.saveConfig(cambio(config.value))
    }
}
