/*
 * Adapts a downstream collector of domain order summaries so it accepts lists of database rows
 * instead.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.data.local.dao.OrderSummaryRow
import com.sytatro.pos.data.mapper.toDomain
import com.sytatro.pos.domain.model.OrderSummary
import kotlinx.coroutines.flow.FlowCollector

class OrderSummariesByDateCollector(
    private val collector: FlowCollector<List<OrderSummary>>
) : FlowCollector<List<OrderSummaryRow>> {
    override suspend fun emit(value: List<OrderSummaryRow>) {
        collector.emit(value.map { it.toDomain() })
    }
}
