/*
 * Wraps a flow of top-product rows as a flow of domain products, resolved against the repository's
 * product store.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.data.local.dao.TopProductRow
import com.sytatro.pos.domain.model.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TopSellersFlow(
    private val upstream: Flow<List<TopProductRow>>,
    private val repository: OrderRepositoryImpl
) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        // Each emitted non-empty ranking causes one product lookup for this collection.
        upstream.collect(TopSellersCollector(collector, repository))
    }
}
