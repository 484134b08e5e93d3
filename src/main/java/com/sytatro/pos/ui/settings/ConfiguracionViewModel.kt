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
     * Starts eagerly with getConfig() as the seed, so actualizar can read config.value before the
     * first emission.
     */
    val config: StateFlow<PrinterConfig> =
        printerUseCases.observeConfig()
            .stateIn(viewModelScope, SharingStarted.Eagerly, printerUseCases.getConfig())

    fun onNombreCajeroChange(valor: String) = actualizar { it.copy(nombreCajero = valor) }

    fun onTelefonoCajeroChange(valor: String) = actualizar {
        // Keeps only digits, '+' and spaces, so "(555) 12-34" becomes "555 1234".
        it.copy(telefonoCajero = valor.filter { ch -> ch.isDigit() || ch == '+' || ch == ' ' })
    }

    fun onNombreNegocioChange(valor: String) = actualizar { it.copy(nombreNegocio = valor) }

    /** El NIC se guarda sin espacios al inicio ni al final. */
    fun onNicChange(valor: String) = actualizar { it.copy(nic = valor.trim()) }

    fun onDireccionChange(valor: String) = actualizar { it.copy(direccion = valor) }

    fun onTelefonoNegocioChange(valor: String) = actualizar { it.copy(telefonoNegocio = valor) }

    fun onMensajeFinalChange(valor: String) = actualizar { it.copy(mensajeFinal = valor) }

    /**
     * Every field change builds on the current config.value and is saved immediately, with no
     * batching.
     */
    private fun actualizar(cambio: (PrinterConfig) -> PrinterConfig) {
        printerUseCases.saveConfig(cambio(config.value))
    }
}
