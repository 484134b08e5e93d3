package com.sytatro.pos.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.domain.model.PuntoVentas

/**
 * Gráfico de línea (curva suavizada) con área rellena y ejes de referencia, dibujado con Canvas.
 *
 * Lenguaje de diseño: rejilla horizontal sutil con valores en el eje Y formateados de forma
 * compacta, curva con relleno degradado (área bajo la línea) y etiquetas en el eje X.
 *
 * La altura de la curva se escala con un progreso animado (tween de 900 ms).
 */
@Composable
fun GraficoVentas(
    serie: List<PuntoVentas>,
    modifier: Modifier = Modifier,
    colorLinea: Color = MaterialTheme.colorScheme.primary
) {
    // maxOf throws on an empty list, and the X labels need at least one item.
    if (serie.isEmpty()) return

    val valorMaximo = serie.maxOf { it.valor }
    val topeY = topeRedondo(valorMaximo)
    val colorRejilla = MaterialTheme.colorScheme.outlineVariant
    val colorEjes = MaterialTheme.colorScheme.onSurfaceVariant

    // Progreso animado de 0 a 1: el destino pasa a 1 tras la primera composición.
    var iniciado by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { iniciado = true }
    val progreso by animateFloatAsState(
        targetValue = if (iniciado) 1f else 0f,
        animationSpec = tween(durationMillis = 900),
        label = "entradaCurva"
    )

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Eje Y con etiquetas (máximo, medio, cero) — se alinea al alto del área del gráfico.
            Column(
                modifier = Modifier
                    .height(140.dp)
                    .padding(end = 8.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                listOf(topeY, topeY / 2, 0.0).forEach { etiqueta ->
                    Text(
                        text = Formatters.formatCompact(etiqueta),
                        style = MaterialTheme.typography.labelSmall,
                        color = colorEjes
                    )
                }
            }

            Canvas(
                modifier = Modifier
                    .weight(1f)
                    .height(140.dp)
            ) {
                dibujarRejilla(colorRejilla)
                dibujarCurva(serie, topeY, progreso, colorLinea)
            }
        }

        // Etiquetas del eje X: primera, a un tercio, a dos tercios y última.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // With 10 points the labels are 0, 3, 6 and 9. Short series repeat labels: 2 points
            // give 0, 0, 1, 1.
            val indices = listOf(0, serie.size / 3, serie.size * 2 / 3, serie.size - 1)
            indices.forEach { idx ->
                Text(
                    text = serie[idx].etiqueta,
                    style = MaterialTheme.typography.labelSmall,
                    color = colorEjes
                )
            }
        }
    }
}

private fun DrawScope.dibujarRejilla(color: Color) {
    val puntosDash = PathEffect.dashPathEffect(
        floatArrayOf(6f, 10f), 0f
    )
    // 3 líneas: tope, medio, cero — coherentes con las etiquetas del eje Y.
    listOf(0f, 0.5f, 1f).forEach { frac ->
        val y = size.height * frac
        drawLine(
            color = color,
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = 1f,
            pathEffect = puntosDash
        )
    }
}

private fun DrawScope.dibujarCurva(
    serie: List<PuntoVentas>,
    topeY: Double,
    progreso: Float,
    colorLinea: Color
) {
    // With one point, size - 1 is zero and there is no segment to draw.
    if (serie.size < 2) return

    val incrementoX = size.width / (serie.size - 1)
    val puntos = serie.mapIndexed { i, p ->
        val x = incrementoX * i
        // La altura de cada punto se escala con el progreso animado.
        val yFrac = (p.valor / topeY).toFloat() * progreso
        // Canvas y grows downward, so a value equal to topeY lands at y = 0.
        val y = size.height - (yFrac * size.height)
        Offset(x, y)
    }

    // Trazado suavizado con curvas Bézier simples entre puntos consecutivos.
    val trazado = Path().apply {
        moveTo(puntos.first().x, puntos.first().y)
        for (i in 0 until puntos.size - 1) {
            val a = puntos[i]
            val b = puntos[i + 1]
            val cx = (a.x + b.x) / 2f
            // Both control points sit at the horizontal midpoint with the y of their own endpoint.
            // This keeps each segment between a.y and b.y, so the curve never rises above the top
            // grid line.
            cubicTo(cx, a.y, cx, b.y, b.x, b.y)
        }
    }

    // Relleno bajo la línea (degradado vertical).
    val relleno = Path().apply {
        addPath(trazado)
        // Drops from the last point to the bottom edge and back to the first, closing the area
        // under the curve.
        lineTo(puntos.last().x, size.height)
        lineTo(puntos.first().x, size.height)
        close()
    }
    drawPath(
        path = relleno,
        brush = Brush.verticalGradient(
            colors = listOf(
                colorLinea.copy(alpha = 0.35f),
                colorLinea.copy(alpha = 0.02f)
            )
        )
    )

    // Línea principal de la curva.
    drawPath(path = trazado, color = colorLinea, style = Stroke(width = 3f))
}

/**
 * Redondea el máximo hacia arriba al siguiente "1, 2, 2.5, 5 o multiplicador de 10" para que
 * las etiquetas del eje Y sean números redondos.
 */
private fun topeRedondo(valor: Double): Double {
    // A zero or negative maximum would make log10 undefined, so it gets a top of 1.0. That also
    // keeps topeY from being zero when dibujarCurva divides by it.
    if (valor <= 0.0) return 1.0
    // Picks the power of ten at or below the value. For 3700: magnitude 1000, ratio 3.7, rounded
    // to 5.0, giving a top of 5000. A value of exactly 1000 gives ratio 1.0 and stays 1000.
    val magnitud = Math.pow(10.0, Math.floor(Math.log10(valor)))
    val proporcion = valor / magnitud
    val redondeo = when {
        proporcion <= 1.0 -> 1.0
        proporcion <= 2.0 -> 2.0
        proporcion <= 2.5 -> 2.5
        proporcion <= 5.0 -> 5.0
        else -> 10.0
    }
    return redondeo * magnitud
}
