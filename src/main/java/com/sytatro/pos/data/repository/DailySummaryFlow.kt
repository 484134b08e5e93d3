package com.sytatro.pos.data.repository

import com.sytatro.pos.domain.model.DailySummary
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DailySummaryFlow(
    private val source: Flow<Unit>,
    private val repository: OrderRepositoryImpl,
    private val date: LocalDate,
) : Flow<DailySummary> {
    // Recalcula el resumen del día cada vez que la fuente emite.
    override suspend fun collect(collector: FlowCollector<DailySummary>) {
        // The Unit value is ignored, and emissions are handled one after another, so a slow
        // summary delays the next.
        source.collect { collector.emit(repository.getDailySummary(date)) }
    }
}
