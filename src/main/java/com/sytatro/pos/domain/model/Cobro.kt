package com.sytatro.pos.domain.model

/**
 * Datos del cobro: método, importe recibido y, en transferencia, nombre y
 * apellidos del comprador, su carné de identidad de 11 dígitos y el número
 * de referencia de la transferencia.
 */
data class Cobro(
    val metodo: PaymentMethod = PaymentMethod.CASH,
    /** Lo que entrega el cliente; vacío=0 en efectivo = exacto. Sin uso en transferencia. */
    val pagado: Double = 0.0,
    val nombreComprador: String = "",
    val ciComprador: String = "",
    val referenciaBancaria: String = "",
) {
    /** Null si el cobro es válido; en otro caso, el motivo para mostrar. */
    fun validar(total: Double): String? = when (metodo) {
        // Zero received counts as exact payment and passes. For example, a total of 50 with 40
        // received fails.
        PaymentMethod.CASH ->
            if (pagado > 0 && pagado < total) "El importe recibido es menor que el total." else null
        // Checks run in this order, and only the first failing message is returned.
        PaymentMethod.TRANSFER -> when {
            nombreComprador.isBlank() -> "Escribe el nombre y los apellidos del comprador."
            ciComprador.length != LARGO_CI || !ciComprador.all { it.isDigit() } ->
                "El carné de identidad debe tener $LARGO_CI dígitos."
            referenciaBancaria.isBlank() -> "Escribe el número de referencia de la transferencia."
            else -> null
        }
    }

    /** Cambio a devolver; 0 en transferencia o si no se indicó importe recibido. */
    fun vuelto(total: Double): Double =
        if (metodo != PaymentMethod.TRANSFER && pagado > 0) {
            (pagado - total).coerceAtLeast(0.0)
        } else {
            // A transfer, or cash with no amount received, gives no change.
            0.0
        }

    companion object {
        const val LARGO_CI = 11
    }
}
