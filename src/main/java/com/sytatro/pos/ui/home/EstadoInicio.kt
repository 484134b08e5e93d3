/*
 * Immutable state pairing a date and a range with a summary that stays null until one is supplied.
 */
package com.sytatro.pos.ui.home

import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.domain.model.ResumenInicio
import java.time.LocalDate

data class EstadoInicio(
    val fecha: LocalDate,
    val rango: RangoResumen,
    val resumen: ResumenInicio? = null,
)
