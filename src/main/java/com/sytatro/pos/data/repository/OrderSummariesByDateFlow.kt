/*
 * Wraps a flow of order summary rows as a flow of domain summaries. Conversion happens through the
 * adapting collector.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.data.local.dao.OrderSummaryRow
import com.sytatro.pos.domain.model.OrderSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OrderSummariesByDateFlow(
    private val upstream: Flow<List<OrderSummaryRow>>
) : Flow<List<OrderSummary>> {
    override suspend fun collect(collector: FlowCollector<List<OrderSummary>>) {
        // Nothing runs until collect is called. Every collect call starts its own upstream
        // collection with a fresh adapter.
        upstream.collect(OrderSummariesByDateCollector(collector))
    }
}
