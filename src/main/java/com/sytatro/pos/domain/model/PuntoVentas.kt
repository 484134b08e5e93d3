/*
 * A single point: a text label paired with a numeric value.
 */
package com.sytatro.pos.domain.model

data class PuntoVentas(val etiqueta: String, val valor: Double)
