/*
 * Declares the app's opaque color constants as 0xAARRGGBB literals, each with alpha byte 0xFF.
 * They come in groups of a base color, its container, and an On color for text and icons drawn on
 * each. The Dark and Panel groups feed the fixed dark scheme built in Theme.kt, which maps, for
 * example, DarkPrimary to primary and OnDarkPrimary to onPrimary.
 */
package com.sytatro.pos.ui.theme

import androidx.compose.ui.graphics.Color

val TealPrimary = Color(0xFF0E7C6B)
val OnTealPrimary = Color(0xFFFFFFFF)
val TealPrimaryContainer = Color(0xFFB6F2DF)
val OnTealPrimaryContainer = Color(0xFF00201A)

val LeafSecondary = Color(0xFF4B9B3F)
val OnLeafSecondary = Color(0xFFFFFFFF)
val LeafSecondaryContainer = Color(0xFFD9F5CE)
val OnLeafSecondaryContainer = Color(0xFF0B2000)

val SunTertiary = Color(0xFFF2A93B)
val OnSunTertiary = Color(0xFF452B00)
val SunTertiaryContainer = Color(0xFFFFDDAE)
val OnSunTertiaryContainer = Color(0xFF2C1700)

val ErrorRed = Color(0xFFBA1A1A)
val OnErrorRed = Color(0xFFFFFFFF)
val ErrorContainer = Color(0xFFFFDAD6)
val OnErrorContainer = Color(0xFF410002)

val LightBackground = Color(0xFFF7FBF8)
val OnLightBackground = Color(0xFF171D1B)
val LightSurfaceVariant = Color(0xFFDBE5E0)
val OnLightSurfaceVariant = Color(0xFF404944)
val LightOutline = Color(0xFF707974)

/**
 * Dark on-container colors repeat light container values, e.g. OnDarkPrimaryContainer shares
 * 0xFFB6F2DF with TealPrimaryContainer; they are separate constants, so changing one leaves the
 * other as it is.
 */
val DarkPrimary = Color(0xFF8CD6C3)
val OnDarkPrimary = Color(0xFF00382E)
val DarkPrimaryContainer = Color(0xFF005143)
val OnDarkPrimaryContainer = Color(0xFFB6F2DF)

val DarkSecondary = Color(0xFFB0D6A2)
val OnDarkSecondary = Color(0xFF1D3714)
val DarkSecondaryContainer = Color(0xFF334E28)
val OnDarkSecondaryContainer = Color(0xFFD9F5CE)

val DarkTertiary = Color(0xFFF7C075)
val OnDarkTertiary = Color(0xFF482900)
val DarkTertiaryContainer = Color(0xFF653E00)
val OnDarkTertiaryContainer = Color(0xFFFFDDAE)

val DarkErrorContainer = Color(0xFF93000A)
val DarkOnError = Color(0xFF690005)
val DarkOnErrorContainer = Color(0xFFFFDAD6)
val DarkError = Color(0xFFFFB4AB)

val DarkBackground = Color(0xFF0F1512)
val OnDarkBackground = Color(0xFFDEE4E0)
val DarkSurfaceVariant = Color(0xFF404944)
val OnDarkSurfaceVariant = Color(0xFFBFC9C3)
val DarkOutline = Color(0xFF89938D)

/**
 * In the theme these replace background, surface and surfaceVariant, and PanelTintaSuave serves
 * both as onSurfaceVariant and as outline.
 */
val PanelFondo = Color(0xFF0B120F)
val PanelSuperficie = Color(0xFF141D19)
val PanelLinea = Color(0xFF27352E)
val PanelTinta = Color(0xFFE4EDE8)
val PanelTintaSuave = Color(0xFF93A69D)
val PanelTeal = Color(0xFF7FD3BE)
val PanelHoja = Color(0xFF8FCB7F)
val PanelSol = Color(0xFFE9B562)
