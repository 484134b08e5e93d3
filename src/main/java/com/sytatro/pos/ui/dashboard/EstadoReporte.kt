package com.sytatro.pos.ui.dashboard

import com.sytatro.pos.domain.model.DailySummary

import java.time.LocalDate

/**
 * Estado propio de la sección de reporte: la fecha consultada y,
 * si ya se cargó, su resumen.
 */
data class EstadoReporte(
    val fecha: LocalDate,
    val resumen: DailySummary? = null,
)
