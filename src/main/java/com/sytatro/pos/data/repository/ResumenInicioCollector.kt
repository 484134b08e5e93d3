/*
 * Turns a stream of Unit signals into home summaries. The signal's value is ignored, and the range
 * and date stay fixed from construction.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.domain.model.ResumenInicio
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

class ResumenInicioCollector(
    private val collector: FlowCollector<ResumenInicio>,
    private val repository: OrderRepositoryImpl,
    private val rango: RangoResumen,
    private val date: LocalDate
) : FlowCollector<Unit> {
    // Each upstream signal triggers a fresh summary query.
    override suspend fun emit(value: Unit) {
        // The summary is fetched and passed downstream within this call, so the upstream's next
        // signal waits until both steps finish.
        collector.emit(repository.getResumenInicio(rango, date))
    }
}
