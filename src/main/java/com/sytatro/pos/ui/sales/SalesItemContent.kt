package com.sytatro.pos.ui.sales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.sytatro.pos.domain.model.Product

internal class SalesItemContent(
    private val items: List<Product>,
    private val viewModel: SalesViewModel
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The lazy list supplies the index, which must be below items.size.
        val product = items[index]
        // Captures this row's product, so a tap adds that exact product.
        SalesProductRow(product, { viewModel.addToCart(product) })
        HorizontalDivider()
    }
}
