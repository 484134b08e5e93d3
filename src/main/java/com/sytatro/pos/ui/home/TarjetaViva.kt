/*
 * Draws a card whose outline is a gradient stroke with a bright band that sweeps diagonally across
 * it, wrapping the caller's content in a padded column. The system animator duration scale is read
 * first; when animations are on, an infinite transition drives a progress value from 0 to 1,
 * otherwise the progress stays at a fixed 0.35. That progress positions the gradient inside
 * drawWithCache, and the stroke is painted behind a Surface inset by the stroke thickness so the
 * ring stays visible.
 */
package com.sytatro.pos.ui.home

import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Contenedor con un borde que recorre el contorno (luz viajera). Reutilizable.
 * Si el sistema tiene las animaciones desactivadas, el borde queda estático (sin animación).
 */
@Composable
fun TarjetaViva(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    grosor: Dp = 1.5.dp,
    radio: Dp = 20.dp,
    velocidad: Int = 6,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    val vivo = animacionesDelSistemaActivas()
    // Both branches yield a State<Float>, so the delegate reads the current progress the same way
    // whether it is animated or fixed.
    val avance by (
        if (vivo) {
            val infinito = rememberInfiniteTransition(label = "bordeVivo")
            // One sweep lasts velocidad seconds, so the default 6 gives a 6000 ms tween, and
            // Restart jumps straight back to 0.
            infinito.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(velocidad * 1000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart,
                ),
                label = "avanceBorde",
            )
        } else {
            remember { mutableFloatStateOf(0.35f) }
        }
        )

    val muted = MaterialTheme.colorScheme.outlineVariant

    Surface(
        modifier = modifier.fillMaxWidth()
            .drawWithCache {
                val gPx = grosor.toPx()
                val rPx = radio.toPx()
                // This sum is the sweep length, not the true diagonal; a 300×100 card gives 400.
                val diagonal = size.width + size.height
                // For that 400 length, progress 0 gives offset -400 and progress 1 gives 400, so
                // the bright stop at the gradient's midpoint passes fully across the card;
                // progress 0.5 puts that midpoint at (200, 200).
                val offset = avance * diagonal * 2f - diagonal
                val brush = Brush.linearGradient(
                    0f to muted, 0.35f to muted,
                    0.50f to color,
                    0.65f to muted, 1f to muted,
                    start = Offset(offset, offset),
                    end = Offset(offset + diagonal, offset + diagonal),
                )
                // Because the cache block reads avance, the brush is rebuilt whenever the progress
                // changes, while the draw step only paints.
                onDrawBehind {
                    // Trazo centrado en la línea (gPx/2) para que el borde quede dentro del contorno;
                    // el relleno usa radio−grosor y el hueco, radio.
                    val m = gPx / 2f
                    // Insetting by half the stroke and shrinking by the full stroke keeps the
                    // outer edge of the line on the composable's bounds.
                    drawRoundRect(
                        brush = brush,
                        topLeft = Offset(m, m),
                        size = Size(size.width - gPx, size.height - gPx),
                        cornerRadius = CornerRadius(rPx, rPx),
                        style = Stroke(width = gPx),
                    )
                }
            }
            .padding(grosor),
        shape = RoundedCornerShape(radio - grosor),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 2.dp,
        shadowElevation = 6.dp,
    ) {
        // The column adds 18 dp of inner spacing and runs contenido in its ColumnScope.
        Column(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = contenido,
        )
    }
}

/**
 * Returns false only when the animator duration scale is 0. If the setting is absent, the default
 * of 1 counts as enabled, and any exception also yields true. The result is remembered per
 * context, so later changes to the setting are not picked up while that context stays the same.
 */
@Composable
private fun animacionesDelSistemaActivas(): Boolean {
    val contexto = LocalContext.current
    return remember(contexto) {
        runCatching {
            Settings.Global.getFloat(
                contexto.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f
            ) > 0f
        }.getOrDefault(true)
    }
}
