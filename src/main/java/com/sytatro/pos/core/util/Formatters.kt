/*
 * Rounds, formats and parses money and quantity values held as Double: money keeps two decimals,
 * quantities three, and formatting follows the default locale's separators.
 */
package com.sytatro.pos.core.util

import kotlin.math.floor
import kotlin.math.roundToLong

object Formatters {
    private const val QUANTITY_SCALE = 1000.0
    private const val CURRENCY_SYMBOL = "$"

    fun roundMoney(amount: Double): Double = (amount * 100).roundToLong() / 100.0
    fun roundQuantity(quantity: Double): Double = (quantity * QUANTITY_SCALE).roundToLong() / QUANTITY_SCALE

    fun formatMoney(amount: Double): String = CURRENCY_SYMBOL + "%,.2f".format(amount)

    fun formatQuantity(quantity: Double): String {
        val rounded = roundQuantity(quantity)
        // Whole quantities print without decimals, others lose trailing zeros: 2.0 prints "2",
        // while 1.2504 rounds to 1.25, formats as "1.250" and trims to "1.25".
        return if (rounded == floor(rounded)) rounded.toLong().toString() else "%.3f".format(rounded).trimEnd('0')
    }

    /**
     * Commas are read as decimal points, so "12,5" parses to 12.5; text that still fails to parse
     * returns null.
     */
    fun parsePrice(input: String): Double? = input.trim().replace(",", ".").toDoubleOrNull()

    fun parseQuantity(input: String): Double? = input.trim().replace(",", ".").toDoubleOrNull()

    /** Formato compacto (ej: "3.5K", "4M"). */
    fun formatCompact(amount: Double): String = when {
        // A ".0" or ",0" before the suffix is dropped: 3500 gives "3.5K", 4000000 gives "4M".
        amount >= 1_000_000 -> "%.1fM".format(amount / 1_000_000).replace(Regex("[.,]0M"), "M")
        amount >= 1_000 -> "%.1fK".format(amount / 1_000).replace(Regex("[.,]0K"), "K")
        else -> amount.roundToLong().toString()
    }
}
