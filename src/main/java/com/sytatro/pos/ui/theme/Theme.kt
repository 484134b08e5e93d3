/*
 * Wraps app content in MaterialTheme with a single dark color scheme and the SytaTroTypography
 * type scale, and styles the system bars to match. The scheme is built once at file level from the
 * Dark and Panel constants. SytaTroTheme applies it without reading the system light or dark
 * setting. Bar styling runs in a SideEffect after each successful composition and is skipped in
 * editor previews.
 */
package com.sytatro.pos.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Panel colors take the Material background and surface roles, and PanelLinea fills both
 * surfaceVariant and outlineVariant.
 */
private val ColoresApp = darkColorScheme(
    primary = DarkPrimary,
    onPrimary = OnDarkPrimary,
    primaryContainer = DarkPrimaryContainer,
    onPrimaryContainer = OnDarkPrimaryContainer,

    secondary = DarkSecondary,
    onSecondary = OnDarkSecondary,
    secondaryContainer = DarkSecondaryContainer,
    onSecondaryContainer = OnDarkSecondaryContainer,

    tertiary = DarkTertiary,
    onTertiary = OnDarkTertiary,
    tertiaryContainer = DarkTertiaryContainer,
    onTertiaryContainer = OnDarkTertiaryContainer,

    background = PanelFondo,
    onBackground = PanelTinta,

    surface = PanelSuperficie,
    onSurface = PanelTinta,

    surfaceVariant = PanelLinea,
    onSurfaceVariant = PanelTintaSuave,

    error = DarkError,
    onError = DarkOnError,
    errorContainer = DarkErrorContainer,
    onErrorContainer = DarkOnErrorContainer,

    outline = PanelTintaSuave,
    outlineVariant = PanelLinea
)
@Composable
fun SytaTroTheme(
    content: @Composable () -> Unit
) {
    // Esquema oscuro fijo de la app
    val colorScheme = ColoresApp

    val view = LocalView.current
    // In layout previews the view's context cannot be counted on to be an Activity, so the cast
    // below is kept out of edit mode.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window

            // La barra de estado toma el color de la superficie
            window.statusBarColor = colorScheme.surface.toArgb()

            val insetsController = WindowCompat.getInsetsController(window, view)

            // Iconos claros en las barras del sistema (con true serían oscuros)
            insetsController.isAppearanceLightStatusBars = false
            insetsController.isAppearanceLightNavigationBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = SytaTroTypography,
        content = content
    )
}
