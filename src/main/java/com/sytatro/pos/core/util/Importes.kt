package com.sytatro.pos.core.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Normalización y validación de importes en moneda.
 *
 * Todo importe monetario aplica redondeo ROUND_HALF_UP a 2 decimales: $100.235 → $100.24.
 *
 * Todas las operaciones se hacen con [BigDecimal] (nunca con Double/Float para la aritmética) para
 * que las multiplicaciones y redondeos de importes sean exactos y repetibles a centavo.
 */
object Importes {

    /**
     * Scale for every rounding here: 100.235 gives 100.24, and 2.5 × 1.333 = 3.3325 gives 3.33.
     */
    private const val DECIMALES = 2

    /** Importe máximo admitido. */
    private const val MAXIMO = 999_999_999.99

    /** ¿El importe es utilizable como dato real (y, si no [permiteCero], mueve dinero)? */
    fun esValido(value: Double, permiteCero: Boolean = true): Boolean {
        // NaN and infinities are rejected first, since BigDecimal.valueOf throws on them.
        if (!value.isFinite()) return false
        if (permiteCero) {
            if (value < 0.0) return false
        } else {
            // Zero and negatives fail here when zero is not allowed; NaN was already rejected
            // above.
            if (!(value > 0.0)) return false
        }
        if (value > MAXIMO) return false
        // Máximo 2 decimales: la representación "corta" del double lo refleja.
        return BigDecimal.valueOf(value).stripTrailingZeros().scale() <= DECIMALES
    }

    /** ROUND_HALF_UP a 2 decimales, sin importar cuántos decimales traiga el valor de entrada. */
    fun redondear(value: Double): Double =
        BigDecimal.valueOf(value).setScale(DECIMALES, RoundingMode.HALF_UP).toDouble()

    /** Costo de una línea: cantidad × costo unitario, redondeado a 2 decimales. */
    fun costoLinea(unitCost: Double, quantity: Double): Double =
        BigDecimal.valueOf(unitCost)
            .multiply(BigDecimal.valueOf(quantity))
            .setScale(DECIMALES, RoundingMode.HALF_UP)
            .toDouble()
}
