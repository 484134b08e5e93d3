package com.sytatro.pos.ui.products

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.sytatro.pos.domain.model.Product

private class ProductListItemContent(
    private val items: List<Product>,
    private val selectionMode: State<Boolean>,
    private val viewModel: ProductListViewModel,
    private val onEditProduct: (Long) -> Unit,
    private val selectedIds: State<Set<Long>>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val product = items[index]
        val inSelectionMode by selectionMode
        // Both state values are read during composition, so the row recomposes when the mode or
        // the selection set changes.
        val isSelected = product.id in selectedIds.value
        // The handlers read selectionMode when clicked. A long press outside selection mode turns
        // it on and selects this product.
        ProductRow(
            product = product,
            inSelectionMode = inSelectionMode,
            isSelected = isSelected,
            onClick = {
                if (selectionMode.value) viewModel.toggleSelected(product.id)
                else onEditProduct(product.id)
            },
            onLongClick = {
                if (!selectionMode.value) viewModel.toggleSelectionMode()
                viewModel.toggleSelected(product.id)
            }
        )
        HorizontalDivider()
    }
}
