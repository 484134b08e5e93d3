package com.sytatro.pos.domain.model

/**
 * Resultado de borrado masivo: cuántos eliminó y qué códigos no existían.
 */
data class BulkDeleteResult(
    val deletedCount: Int,
    val notFoundCodes: List<String>
)
