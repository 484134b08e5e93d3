package com.sytatro.pos.ui.notices

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Etiqueta "NUEVO" de los avisos. */
private object AvisosScreenSingletons {
    /**
     * Stored once, so every notice row receives the same lambda instance instead of a new one per
     * recomposition.
     */
    val nuevoLabel: @Composable () -> Unit = {
        Text(
            text = "NUEVO",
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 2.dp),
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
