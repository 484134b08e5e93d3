/*
 * Pairs a date with its order summaries, whose list defaults to null rather than empty.
 */
package com.sytatro.pos.ui.orders

import com.sytatro.pos.domain.model.OrderSummary
import java.time.LocalDate

data class EstadoHistorial(
    val fecha: LocalDate,
    val ordenes: List<OrderSummary>? = null,
)
