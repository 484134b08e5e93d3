package com.sytatro.pos.ui.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.core.util.RelojDelDia
import com.sytatro.pos.data.file.ExcelUtils
import com.sytatro.pos.data.file.FileExportHelper
import com.sytatro.pos.domain.model.DailySummary
import com.sytatro.pos.domain.usecase.DashboardUseCases
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val dashboardUseCases: DashboardUseCases
) : ViewModel() {

    /**
     * Selección del usuario. `null` significa "seguir al día actual": así, al pasar la
     * medianoche, el dashboard salta solo al día nuevo (ver [RelojDelDia]). Una fecha
     * fijada por el usuario mantiene ese día elegido aunque haya cambiado de día.
     */
    private val _fechaElegida = MutableStateFlow<LocalDate?>(null)
    private val fecha: Flow<LocalDate> = combine(
        _fechaElegida, RelojDelDia.flujoDiaActual()
    ) { elegida, hoy -> elegida ?: hoy }

    /**
     * Todo lo que pinta el dashboard para UNA fecha, agrupado en un solo [EstadoReporte]
     * inmutable.
     */
    val estado: StateFlow<EstadoReporte> = fecha
        .flatMapLatest { fecha ->
            dashboardUseCases
                .observeDailySummary(fecha)
                .map { reporte: DailySummary -> EstadoReporte(fecha, reporte) }
                // Mientras carga, emitir el día sin resumen.
                .onStart { emit(EstadoReporte(fecha)) }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(ESPERA_SIN_OBSERVADORES),
            // La fecha de hoy, para el primer frame.
            initialValue = EstadoReporte(LocalDate.now())
        )

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped rather than
     * queued for the next collector.
     */
    private val _events = MutableSharedFlow<DashboardEvent>()
    val events: SharedFlow<DashboardEvent> = _events.asSharedFlow()

    /** Elegida en el selector de calendario; volver a elegir hoy suelta la fijación y se recupera el avance automático. */
    fun onDateSelected(date: LocalDate) = fijarFecha(date, hoy = LocalDate.now())

    /** Navegación por días. No permite pasar de hoy. */
    fun goToPreviousDay() {
        // Today is read once so the shift and the comparison in fijarFecha use the same day, even
        // across midnight.
        val hoy = LocalDate.now()
        fijarFecha(fechaVisible(hoy).minusDays(1), hoy)
    }

    fun goToNextDay() {
        val hoy = LocalDate.now()
        val siguiente = fechaVisible(hoy).plusDays(1)
        // When the visible day is already today, the next day is in the future and nothing
        // changes.
        if (!siguiente.isAfter(hoy)) fijarFecha(siguiente, hoy)
    }

    private fun fechaVisible(hoy: LocalDate): LocalDate = _fechaElegida.value ?: hoy

    /** Fijar "hoy" es soltar la fijación (vuelve el avance automático); cualquier otro día, mantenerlo elegido. */
    private fun fijarFecha(date: LocalDate, hoy: LocalDate) {
        // Storing null instead of today's date is what lets the view follow midnight; a pinned
        // date equal to today would stay behind when the day changes.
        _fechaElegida.value = if (date == hoy) null else date
    }

    fun exportSummary(applicationContext: Context) {
        viewModelScope.launch {
            // Exports the date last published by estado, which may lag behind a selection made
            // just before this call.
            val date = estado.value.fecha
            try {
                // Lectura puntual (de una vez) del resumen de la fecha visible.
                val summary = dashboardUseCases.getDailySummary(date)
                // Nothing is written when the day has no products, no orders and no expenses.
                if (summary.products.isEmpty() && summary.orderCount == 0 && summary.expenses.isEmpty()) {
                    _events.emit(DashboardEvent.Message("No hay datos para exportar en esta fecha."))
                    return@launch
                }
                val bytes = ExcelUtils.writeSummaryWorkbook(summary, DateUtils.formatDate(date))
                // LocalDate.toString yields the ISO yyyy-MM-dd form, so names sort by date.
                val fileName = "SytaTro_resumen_$date.xlsx"
                val uri = FileExportHelper.saveToDownloads(
                    applicationContext,
                    fileName,
                    ExcelUtils.MIME_TYPE,
                    bytes
                )
                _events.emit(
                    DashboardEvent.ExportReady(
                        uri,
                        ExcelUtils.MIME_TYPE,
                        fileName
                    )
                )
            } catch (exception: Exception) {
                _events.emit(DashboardEvent.Message(exception.message ?: "No se pudo exportar el resumen."))
            }
        }
    }

    /**
     * Upstream keeps running for 5 000 ms after the last observer leaves, covering brief gaps such
     * as a configuration change.
     */
    private companion object {
        /** Cuánto se mantienen vivos los flujos tras quedarse sin observadores. */
        const val ESPERA_SIN_OBSERVADORES = 5_000L
    }
}
