package com.sytatro.pos.ui.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas for the day navigation icons and the dialog buttons
// of the order history screen.
internal object ComposableSingletonsOrderHistoryScreenKt {

    @JvmField
    val previousDayIcon: (@Composable () -> Unit) = @Composable {
        Icon(Icons.Default.ChevronLeft, contentDescription = "Día anterior")
    }

    @JvmField
    val nextDayIcon: (@Composable () -> Unit) = @Composable {
        Icon(Icons.Default.ChevronRight, contentDescription = "Día siguiente")
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so these pass in
     * directly.
     */
    @JvmField
    val acceptButtonText: (@Composable RowScope.() -> Unit) = @Composable {
        Text("Aceptar")
    }

    @JvmField
    val cancelButtonText: (@Composable RowScope.() -> Unit) = @Composable {
        Text("Cancelar")
    }
}
