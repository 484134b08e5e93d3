/*
 * Product list events: either an exported file's Uri, MIME type and name, or a text message.
 */
package com.sytatro.pos.ui.products

import android.net.Uri

sealed interface ProductListEvent {
    data class ExportReady(
        val uri: Uri,
        val mimeType: String,
        val fileName: String,
    ) : ProductListEvent
    data class Message(val text: String) : ProductListEvent
}
