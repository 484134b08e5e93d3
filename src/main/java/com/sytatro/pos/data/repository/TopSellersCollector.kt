/*
 * Resolves ranked top-product rows into domain products. Each non-empty ranking loads the matching
 * products in one batch lookup by id and emits them in row order.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.data.local.dao.TopProductRow
import com.sytatro.pos.data.mapper.toDomain
import com.sytatro.pos.domain.model.Product
import kotlinx.coroutines.flow.FlowCollector

class TopSellersCollector(
    private val collector: FlowCollector<List<Product>>,
    private val repository: OrderRepositoryImpl
) : FlowCollector<List<TopProductRow>> {
    override suspend fun emit(value: List<TopProductRow>) {
        // An empty ranking skips the database lookup entirely and emits an empty list.
        val domainProducts = if (value.isEmpty()) {
            emptyList()
        } else {
            val ids = value.map { it.productId }
            // Indexing by id gives each row a single map lookup. If the result held duplicate ids,
            // associateBy would keep the last one.
            val productsById = repository.productDao.getByIds(ids).associateBy { it.id }
            // Keeps the ranking order of the rows; rows without a stored product are skipped.
            value.mapNotNull { row ->
                productsById[row.productId]?.toDomain()
            }
        }
        collector.emit(domainProducts)
    }
}
