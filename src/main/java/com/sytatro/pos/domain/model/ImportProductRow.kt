package com.sytatro.pos.domain.model

/**
 * Fila de una plantilla de importación de catálogo, con el número de fila del
 * archivo para reportar errores con ubicación exacta. El costo es opcional;
 * un valor no válido marca [costInvalid] en vez de perder el producto entero.
 */
data class ImportProductRow(
    val code: String,
    val name: String,
    val price: Double,
    val stock: Double?,
    val sourceRowNumber: Int,
    val cost: Double? = null,
    val costInvalid: Boolean = false,
)
