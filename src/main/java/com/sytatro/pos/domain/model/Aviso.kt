package com.sytatro.pos.domain.model

/**
 * Aviso informativo (novedades de la app).
 *
 * [leido] indica si el aviso ya fue visto.
 */
data class Aviso(
    val id: String,
    val tipo: TipoAviso,
    val titulo: String,
    val texto: String,
    val version: String? = null,
    val fecha: Long? = null,
    val enlace: String? = null,
    val leido: Boolean = false
) {
    /**
     * Based on tipo alone. The id is not compared with ID_ACTUALIZACION.
     */
    val esActualizacion: Boolean get() = tipo == TipoAviso.ACTUALIZACION

    companion object {
        /** id fijo del aviso de actualización de software. */
        const val ID_ACTUALIZACION = "actualizacion"
    }
}
