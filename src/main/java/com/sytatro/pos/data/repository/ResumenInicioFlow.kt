/*
 * Exposes the home summary as a flow that re-queries the repository whenever the upstream Unit
 * flow signals, using a range and date fixed when built.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.domain.model.ResumenInicio
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ResumenInicioFlow(
    private val upstream: Flow<Unit>,
    private val repository: OrderRepositoryImpl,
    private val rango: RangoResumen,
    private val date: LocalDate
) : Flow<ResumenInicio> {
    override suspend fun collect(collector: FlowCollector<ResumenInicio>) {
        // A new collector is made per collect call, so each subscriber triggers its own query per
        // signal.
        upstream.collect(ResumenInicioCollector(collector, repository, rango, date))
    }
}
