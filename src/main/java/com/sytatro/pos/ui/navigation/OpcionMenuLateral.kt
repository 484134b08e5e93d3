package com.sytatro.pos.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Ítem del menú lateral: etiqueta, icono y acción al pulsarlo.
 *
 * Data-class equality includes onClick, so entries rebuilt with fresh lambdas never compare equal.
 */
data class OpcionMenuLateral(
    val etiqueta: String,
    val icono: ImageVector,
    val onClick: () -> Unit,
)
