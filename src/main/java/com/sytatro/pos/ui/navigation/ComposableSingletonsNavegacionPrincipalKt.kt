package com.sytatro.pos.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Lambdas componibles compartidas por la navegación principal.
object `ComposableSingletons$NavegacionPrincipalKt` {

    internal val `lambda$668648121`: @Composable () -> Unit = {
        Text("Configuración")
    }

    /**
     * Null content description, so accessibility services skip this icon.
     */
    internal val `lambda$_702887115`: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, null)
    }

    /**
     * Same icon, but with a description for accessibility services.
     */
    internal val `lambda$_1350852714`: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, "Configuración")
    }
}
