package com.sytatro.pos.ui.products

import com.sytatro.pos.domain.model.Product

private class ProductListItemContentType(
    private val contentType: (Product) -> Any?,
    private val items: List<Product>
) : (Int) -> Any? {
    /**
     * Uses the same index lookup as the key, so the list size must match items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
