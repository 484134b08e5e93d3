package com.sytatro.pos.data.local.dao

/** Proyección de una fila en el resumen de ventas (una fila por orden). */
data class OrderSummaryRow(
    val id: Long,
    val dateTime: Long,
    val total: Double,
    val status: String,
    val itemCount: Int
)
