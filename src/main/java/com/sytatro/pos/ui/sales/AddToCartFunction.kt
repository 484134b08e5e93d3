package com.sytatro.pos.ui.sales

import com.sytatro.pos.domain.model.Product

/**
 * Receives the product when called, unlike AddToCartAction, which binds one.
 */
internal class AddToCartFunction(private val viewModel: SalesViewModel) : Function1<Product, Unit> {
    override fun invoke(product: Product) {
        viewModel.addToCart(product)
    }
}
