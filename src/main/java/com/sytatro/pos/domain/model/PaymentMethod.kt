package com.sytatro.pos.domain.model

/**
 * Método de cobro de una venta.
 */
enum class PaymentMethod {
    CASH,
    TRANSFER;

    val etiqueta: String
        get() = when (this) {
            CASH -> "Efectivo"
            TRANSFER -> "Transferencia"
        }

    /**
     * desde needs the exact, case-sensitive name, so "cash" or any unknown text gives CASH.
     */
    companion object {
        /** Resuelve un método desde su `name`, con fallback a CASH. */
        fun desde(valor: String): PaymentMethod =
            entries.firstOrNull { it.name == valor } ?: CASH
    }
}
