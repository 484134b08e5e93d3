package com.sytatro.pos.domain.usecase

import com.sytatro.pos.core.util.RelojDelDia
import com.sytatro.pos.domain.model.DailySummary
import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.domain.model.ResumenInicio
import com.sytatro.pos.domain.repository.OrderRepository
import java.time.LocalDate
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.retryWhen

class DashboardUseCases(private val repository: OrderRepository) {
    /**
     * This is a one-shot read; no retry is applied here, unlike the observed flows.
     */
    suspend fun getDailySummary(date: LocalDate): DailySummary = repository.getDailySummary(date)

    /**
     * Retries re-collect the repository flow from the start after any error, not only transient
     * ones.
     */
    fun observeDailySummary(date: LocalDate): Flow<DailySummary> =
        repository.observeDailySummary(date).reintentandoFallosPasajeros()

    /**
     * El resumen sigue al día actual del equipo: si la app quedó abierta de un día
     * a otro, este flujo se recalcula solo. `flatMapLatest` cancela y reemplaza la
     * suscripción a la base de datos del día anterior.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeResumenInicio(rango: RangoResumen): Flow<ResumenInicio> =
        RelojDelDia.flujoDiaActual().flatMapLatest { hoy -> observeResumenInicio(rango, hoy) }

    /** Variante anclada a una fecha explícita. */
    fun observeResumenInicio(rango: RangoResumen, hoy: LocalDate): Flow<ResumenInicio> =
        repository.observeResumenInicio(rango, hoy).reintentandoFallosPasajeros()

    // Reintenta hasta MAX_REINTENTOS veces, con una espera que crece en cada intento.
    private fun <T> Flow<T>.reintentandoFallosPasajeros(): Flow<T> =
        retryWhen { _, intento ->
            if (intento < MAX_REINTENTOS) {
                // intento starts at 0, so the waits are 300, 600 and 900 ms; a fourth failure
                // propagates to the collector.
                delay(ESPERA_ENTRE_REINTENTOS * (intento + 1))
                true
            } else {
                false
            }
        }

    private companion object {
        const val MAX_REINTENTOS = 3L
        /**
         * This is the base wait in milliseconds, multiplied by the attempt number.
         */
        const val ESPERA_ENTRE_REINTENTOS = 300L
    }
}
