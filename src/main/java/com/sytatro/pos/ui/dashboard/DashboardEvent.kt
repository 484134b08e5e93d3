/*
 * Closed set of dashboard events: a text message, or an export file ready at a URI.
 */
package com.sytatro.pos.ui.dashboard

import android.net.Uri

sealed interface DashboardEvent {
    data class Message(val text: String) : DashboardEvent
    data class ExportReady(
        val uri: Uri,
        val mimeType: String,
        val fileName: String,
    ) : DashboardEvent
}
