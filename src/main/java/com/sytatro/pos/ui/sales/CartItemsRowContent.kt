package com.sytatro.pos.ui.sales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.sytatro.pos.domain.model.CartItem

private class CartItemsRowContent(
    private val items: List<Any?>,
    private val viewModel: SalesViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry must be a CartItem; any other value, including null, throws
        // ClassCastException.
        val item = items[index] as CartItem
        // Callbacks are remembered per view model and cart item
        val onIncrement: () -> Unit = remember(viewModel, item) { { viewModel.incrementQuantity(item.product.id) } }
        val onDecrement: () -> Unit = remember(viewModel, item) { { viewModel.decrementQuantity(item.product.id) } }
        val onQtyChange: (Double) -> Unit = remember(viewModel, item) { { q -> viewModel.setQuantity(item.product.id, q) } }
        val onRemove: () -> Unit = remember(viewModel, item) { { viewModel.removeFromCart(item.product.id) } }
        CartRow(
            item,
            onIncrement,
            onDecrement,
            onQtyChange,
            onRemove,
        )
        // Every row, including the last, is followed by a divider.
        HorizontalDivider()
    }
}
