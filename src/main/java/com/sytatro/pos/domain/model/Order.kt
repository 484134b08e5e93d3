package com.sytatro.pos.domain.model

/**
 * Representa una venta completa.
 *
 * @property dateTime      Fecha/hora de la venta.
 * @property subtotal      Subtotal de la venta.
 * @property total         Total a cobrar.
 * @property amountPaid    Monto recibido del cliente (para efectivo).
 * @property items         Líneas de la venta.
 */
data class Order(
    val id: Long = 0,
    val dateTime: Long,
    val subtotal: Double,
    val total: Double,
    val status: OrderStatus,
    val cashierName: String = "",
    val paymentMethod: PaymentMethod = PaymentMethod.CASH,
    val amountPaid: Double = 0.0,
    val buyerName: String = "",
    val buyerId: String = "",
    val bankReference: String = "",
    val items: List<OrderItem> = emptyList()
) {
    /** Vuelto a entregar en ventas en efectivo. Cero si no es efectivo o fue exacto. */
    val change: Double
        get() = if (paymentMethod == PaymentMethod.TRANSFER || amountPaid <= 0.0) {
            // Transfers never give change, and a non-positive amountPaid means nothing was
            // recorded, so both return 0. Otherwise paying 100 on a total of 80 gives 20, and
            // paying 50 gives 0, never a negative amount.
            0.0
        } else {
            (amountPaid - total).coerceAtLeast(0.0)
        }
}
