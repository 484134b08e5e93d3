/*
 * A cart line whose subtotal is the product's price times quantity, rounded by
 * Formatters.roundMoney each time it is read.
 */
package com.sytatro.pos.domain.model

import com.sytatro.pos.core.util.Formatters

data class CartItem(
    val product: Product,
    val quantity: Double,
) {
    val subtotal: Double get() = Formatters.roundMoney(product.price * quantity)
}
