package com.sytatro.pos.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.core.util.RelojDelDia
import com.sytatro.pos.domain.usecase.OrderUseCases
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

/**
 * ViewModel del historial de pedidos.
 *
 * Lee los pedidos del día seleccionado a través del caso de uso
 * [OrderUseCases.observeOrdersByDate]. Un día sin pedidos es un
 * [EstadoHistorial] con lista vacía, no un error: antes de suscribirse al
 * caso de uso se emite un estado inicial para la fecha mostrada.
 *
 * ## Día actual, anteriores y siguientes
 *
 * La fecha seleccionada arranca en `null` ("hoy"): la fecha mostrada es
 * entonces el día actual que publica [RelojDelDia]. Elegir una fecha distinta
 * de hoy fija una selección concreta; avanzar con [goToNextDay] la devuelve a
 * "hoy" cuando se alcanza la fecha actual (sin permitir ir a futuro), y
 * [goToPreviousDay] retrocede un día desde la fecha visible.
 */
class OrderHistoryViewModel(orderUseCases: OrderUseCases) : ViewModel() {

    /**
     * Fecha concretamente seleccionada por el usuario, o `null` cuando
     * sigue en modo "hoy" (seguirá al reloj del día al cambiar de día).
     */
    private val _fechaElegida = MutableStateFlow<LocalDate?>(null)

    /** Fecha efectivamente mostrada: la seleccionada o, en modo "hoy", la del reloj del día. */
    private val fecha = combine(_fechaElegida, RelojDelDia.flujoDiaActual()) { elegida, hoy ->
        elegida ?: hoy
    }

    /**
     * Estado del historial, recalculado al elegir o avanzar/retroceder el día.
     * Emite el estado inicial de la fecha antes de recibir los pedidos;
     * un usuario que elige una fecha sin pedidos recibe una lista vacía, no
     * un error.
     */
    val estado: StateFlow<EstadoHistorial> = fecha
        .flatMapLatest { fecha ->
            orderUseCases.observeOrdersByDate(fecha)
                .map { pedidos ->
                    EstadoHistorial(fecha = fecha, ordenes = pedidos)
                }
                .onStart { emit(EstadoHistorial(fecha = fecha)) }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(stopTimeoutMillis = ESPERA_SIN_OBSERVADORES),
            initialValue = EstadoHistorial(fecha = LocalDate.now()),
        )

    /** El usuario eligió una fecha explícita en el selector. */
    fun onDateSelected(date: LocalDate) = fijarFecha(date, hoy = LocalDate.now())

    /**
     * Volver a un día anterior desde la fecha actualmente visible (si estaba
     * en "hoy", desde el día actual).
     */
    fun goToPreviousDay() {
        // Today is read once here too, so the fallback and the null comparison agree.
        val hoy = LocalDate.now()
        val anterior = fechaVisible(hoy).minusDays(1)
        fijarFecha(anterior, hoy)
    }

    /**
     * Avanzar hacia una fecha posterior, limpiando la selección (volver a
     * "hoy") cuando se alcanza el día actual. No hace nada si el
     * día siguiente quedaría en el futuro.
     */
    fun goToNextDay() {
        // Today is read once, so the future check, the null fallback and the comparison in
        // fijarFecha all use the same day, even around midnight.
        val hoy = LocalDate.now()
        val siguiente = fechaVisible(hoy).plusDays(1)
        // Returns when the visible day is already today, so the view never moves into the future.
        // Stepping forward from yesterday lands on today and clears the selection.
        if (siguiente.isAfter(hoy)) return
        fijarFecha(siguiente, hoy)
    }

    /**
     * A null selection means "hoy", so stepping starts from today.
     */
    private fun fechaVisible(hoy: LocalDate): LocalDate = _fechaElegida.value ?: hoy

    private fun fijarFecha(date: LocalDate, hoy: LocalDate) {
        // Today is stored as null rather than as a date, which keeps "hoy" mode, so the view
        // follows RelojDelDia when the day rolls over. A stored date for today would stay fixed on
        // that day.
        _fechaElegida.value = if (date == hoy) null else date
    }

    private companion object {
        /** Tiempo que se mantiene la suscripción tras quedarse sin observadores. */
        const val ESPERA_SIN_OBSERVADORES = 5_000L
    }
}
