package com.sytatro.pos.domain.model

import java.time.LocalDate

/** Rango de fechas para el resumen. */
enum class RangoResumen(val etiqueta: String) {
    HOY("Hoy"),
    AYER("Ayer"),
    SIETE_DIAS("7 días");

    /** Rango [desde, hasta] en días respecto a [hoy]. */
    fun dias(hoy: LocalDate): Pair<LocalDate, LocalDate> = when (this) {
        HOY -> hoy to hoy
        AYER -> hoy.minusDays(1).let { it to it }
        // Both ends are inclusive, so six days back plus today gives seven, e.g. days 4 to 10.
        SIETE_DIAS -> hoy.minusDays(6) to hoy
    }
}
