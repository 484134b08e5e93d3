package com.sytatro.pos.ui.sales

import com.sytatro.pos.domain.model.PaymentMethod

/**
 * Passes each chosen payment method unchanged to onMetodoPagoChange.
 */
private class PaymentMethodChangeAction(
    private val viewModel: SalesViewModel,
) : (PaymentMethod) -> Unit {
    override fun invoke(method: PaymentMethod) {
        viewModel.onMetodoPagoChange(method)
    }
}
