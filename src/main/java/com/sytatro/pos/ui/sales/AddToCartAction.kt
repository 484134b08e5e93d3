package com.sytatro.pos.ui.sales

import com.sytatro.pos.domain.model.Product

/**
 * Binds one product at construction, so each row needs its own instance.
 */
internal class AddToCartAction(
    private val viewModel: SalesViewModel,
    private val product: Product
) : Function0<Unit> {
    override fun invoke() {
        viewModel.addToCart(product)
    }
}
