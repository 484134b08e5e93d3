/*
 * Turns a notice-type text into a TipoAviso, ignoring letter case.
 */
package com.sytatro.pos.domain.model

enum class TipoAviso {
    ACTUALIZACION, ARREGLO, MEJORA, AVISO;

    companion object {
        /**
         * Any text not matched below, including an empty one, becomes AVISO.
         */
        fun desde(texto: String): TipoAviso = when (texto.lowercase()) {
            "arreglo" -> ARREGLO
            "mejora" -> MEJORA
            else -> AVISO
        }
    }
}
