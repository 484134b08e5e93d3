/*
 * Builds the app's type scale from the Material3 defaults, raising only the three title styles to
 * semibold.
 */
package com.sytatro.pos.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontWeight

/**
 * Material3 type scale on the system fonts (FontFamily.Default); titles are a step bolder so
 * headers and totals read well on the dark panels.
 */
private val Base = Typography()

/**
 * Every style not passed here keeps its Typography default.
 */
val SytaTroTypography = Typography(
    titleLarge = Base.titleLarge.copy(fontWeight = FontWeight.SemiBold),
    titleMedium = Base.titleMedium.copy(fontWeight = FontWeight.SemiBold),
    titleSmall = Base.titleSmall.copy(fontWeight = FontWeight.SemiBold),
)
