package com.sytatro.pos.ui.orders

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared composable lambdas for the icons of the order detail screen.
internal object ComposableSingletonsOrderDetailScreenKt {

    /**
     * Single shared instance, so callers reuse it instead of allocating a new lambda per
     * recomposition.
     */
    @JvmField
    val printIcon: (@Composable () -> Unit) = @Composable {
        // Text read out by accessibility services for this icon.
        Icon(Icons.Default.Print, contentDescription = "Imprimir ticket")
    }

    @JvmField
    val deleteIcon: (@Composable () -> Unit) = @Composable {
        Icon(Icons.Default.Delete, contentDescription = "Eliminar orden")
    }
}
