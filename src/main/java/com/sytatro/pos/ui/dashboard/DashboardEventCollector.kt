package com.sytatro.pos.ui.dashboard

import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.sytatro.pos.data.file.FileExportHelper
import kotlinx.coroutines.flow.FlowCollector

private class DashboardEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context
) : FlowCollector<DashboardEvent> {
    override suspend fun emit(value: DashboardEvent) {
        when (value) {
            is DashboardEvent.ExportReady -> {
                // showSnackbar suspends until the snackbar is dismissed or its action is tapped,
                // so the next event waits until this one is finished.
                val result = snackbarHostState.showSnackbar(
                    message = "Exportado a Descargas: ${value.fileName}",
                    actionLabel = "Compartir"
                )
                // Only tapping the action opens the share chooser; a timeout or swipe leaves the
                // exported file untouched.
                if (result == SnackbarResult.ActionPerformed) {
                    val shareIntent = FileExportHelper.buildShareIntent(value.uri, value.mimeType)
                    context.startActivity(Intent.createChooser(shareIntent, "Compartir resumen"))
                }
            }
            is DashboardEvent.Message -> snackbarHostState.showSnackbar(value.text)
        }
    }
}
