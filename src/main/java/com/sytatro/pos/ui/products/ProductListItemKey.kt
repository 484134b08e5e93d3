package com.sytatro.pos.ui.products

import com.sytatro.pos.domain.model.Product

private class ProductListItemKey(
    private val key: (Product) -> Any?,
    private val items: List<Product>
) : (Int) -> Any? {
    /**
     * Maps a list index back to its product, so the index must be within items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
