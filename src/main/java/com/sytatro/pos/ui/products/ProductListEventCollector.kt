package com.sytatro.pos.ui.products

import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.sytatro.pos.data.file.FileExportHelper
import kotlinx.coroutines.flow.FlowCollector

private class ProductListEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context
) : FlowCollector<ProductListEvent> {
    /**
     * Each showSnackbar call suspends until the snackbar is dismissed, so the next event is not
     * handled until the current one finishes.
     */
    override suspend fun emit(value: ProductListEvent) {
        when (value) {
            is ProductListEvent.Message ->
                snackbarHostState.showSnackbar(value.text)
            is ProductListEvent.ExportReady -> {
                val result = snackbarHostState.showSnackbar("Exportado a Descargas: ${value.fileName}", actionLabel = "Compartir")
                // The share chooser opens only if the user taps the action; a timeout or a swipe
                // leaves the file exported but not shared.
                if (result == SnackbarResult.ActionPerformed) {
                    context.startActivity(
                        Intent.createChooser(
                            FileExportHelper.buildShareIntent(value.uri, value.mimeType),
                            "Compartir productos"
                        )
                    )
                }
            }
        }
    }
}
