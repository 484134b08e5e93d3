/*
 * Orders product sales summaries by quantity sold, largest first, because the arguments to
 * compareValues are swapped.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.domain.model.ProductSalesSummary
import kotlin.comparisons.compareValues

internal class ProductSalesSummaryComparator : Comparator<ProductSalesSummary> {
    override fun compare(a: ProductSalesSummary, b: ProductSalesSummary) =
        compareValues(b.quantitySold, a.quantitySold)
}
