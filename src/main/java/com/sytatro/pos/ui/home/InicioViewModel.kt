package com.sytatro.pos.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.BuildConfig
import com.sytatro.pos.core.util.RelojDelDia
import com.sytatro.pos.domain.model.AppUpdateInfo
import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.domain.usecase.DashboardUseCases
import com.sytatro.pos.domain.usecase.LicenseUseCases
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel de la pestaña "Inicio": un mini-dashboard del día a día.
 *
 * El día **activo** se toma del reloj global ([RelojDelDia]); al cambiar el día o el rango se
 * vuelve a consultar el resumen. El **rango** (Hoy/Ayer/Semana/Mes/etc.) es local y default `HOY`.
 */
class InicioViewModel(
    dashboardUseCases: DashboardUseCases,
    private val licenseUseCases: LicenseUseCases,
) : ViewModel() {

    /**
     * Starts at HOY to match the initial value given to estado.
     */
    private val _rango = MutableStateFlow(RangoResumen.HOY)

    /** Re-subscribirse a esto (al volver al Inicio) dispara una consulta nueva tras el WhileSubscribed. */
    val estado: StateFlow<EstadoInicio> =
        combine(RelojDelDia.flujoDiaActual(), _rango) { hoy, rango -> hoy to rango }
            .flatMapLatest { (hoy, rango) ->
                dashboardUseCases.observeResumenInicio(rango, hoy)
                    .map { EstadoInicio(fecha = hoy, rango = rango, resumen = it) }
                    .onStart { emit(EstadoInicio(fecha = hoy, rango = rango)) }
            }
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(ESPERA_SIN_OBSERVADORES, 0L),
                EstadoInicio(fecha = LocalDate.now(), rango = RangoResumen.HOY),
            )

    /** Actualización disponible de la app, si la hay. */
    private val _update = MutableStateFlow<AppUpdateInfo?>(null)
    val update: StateFlow<AppUpdateInfo?> = _update.asStateFlow()

    init {
        viewModelScope.launch {
            // Runs once per ViewModel instance; update stays null until this call returns.
            _update.value = licenseUseCases.getAvailableUpdate(BuildConfig.VERSION_NAME)
        }
    }

    /**
     * StateFlow ignores a value equal to the current one, so picking the same range again starts
     * no new query; a different range cancels the running query through flatMapLatest.
     */
    fun onRangoChange(rango: RangoResumen) { _rango.value = rango }

    /** El aviso de update se puede descartar para la sesión (mantiene el estado en memoria). */
    private val _updateDescartado = MutableStateFlow(false)
    val updateDescartado: StateFlow<Boolean> = _updateDescartado.asStateFlow()
    /**
     * Only sets a flag and leaves update untouched, so the UI must read both to hide the notice; a
     * new ViewModel starts undismissed.
     */
    fun descartarUpdate() { _updateDescartado.value = true }

    private companion object {
        /** Margen antes de cortar el flow tras perder al último observador. */
        const val ESPERA_SIN_OBSERVADORES = 5_000L
    }
}
