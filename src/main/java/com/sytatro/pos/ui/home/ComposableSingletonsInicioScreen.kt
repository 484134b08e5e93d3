package com.sytatro.pos.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Lambdas Composables de InicioScreen que se mantienen como singletons.
 */
internal object ComposableSingletonsInicioScreen {
    // Icono de cierre del aviso
    val `lambda-1876402455`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Ocultar aviso")
    }
}
