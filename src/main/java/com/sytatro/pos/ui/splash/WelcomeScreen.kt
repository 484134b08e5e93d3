/*
 * Draws a centred brand splash over the whole screen and, after a fixed pause started once on
 * first composition, hands control back through a callback; the screen keeps no state and does not
 * choose where to go next.
 */
package com.sytatro.pos.ui.splash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** Tiempo que la bienvenida queda en pantalla antes de dar paso a la app. */
private const val DURACION_BIENVENIDA_MS = 1_500L

/**
 * Bienvenida que se muestra encima del host de navegación al arrancar. Tras una breve pausa llama
 * a [onNavigate]; el grafo la retira en cuanto además conoce el estado de la licencia.
 */
@Composable
fun WelcomeScreen(onNavigate: () -> Unit) {
    // Keyed on Unit, the effect starts once when the screen enters composition and is not
    // restarted by recompositions; if the screen leaves composition during the pause, the
    // coroutine is cancelled and onNavigate is never called.
    LaunchedEffect(Unit) {
        delay(DURACION_BIENVENIDA_MS)
        // Runs after at least 1 500 ms, since delay suspends for no less than that.
        onNavigate()
    }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "SytaTro",
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = "Bienvenido a tu punto de venta",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
