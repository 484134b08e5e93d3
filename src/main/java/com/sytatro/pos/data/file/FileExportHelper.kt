/*
 * Puts exported bytes somewhere another app can reach and builds the intent to share them.
 * saveToDownloads returns a URI that is meant to be passed to buildShareIntent. The storage path
 * depends on the API level.
 */
package com.sytatro.pos.data.file

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** Writes exported files to the public Downloads folder and shares them. */
object FileExportHelper {

    /**
     * Saves [content] as [fileName] in Downloads and returns its content URI. From API 29 the file
     * goes through MediaStore; before that, into the app's own Downloads folder, which needs no
     * storage permission.
     */
    fun saveToDownloads(context: Context, fileName: String, mime: String, content: ByteArray): Uri {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the file
            // then lands in internal filesDir.
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
            val file = File(dir, fileName)
            // An existing file with the same name is overwritten.
            file.writeBytes(content)
            return Uri.fromFile(file)
        }
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            // Inserting with IS_PENDING set to 1 keeps the entry hidden while its bytes are still
            // being written.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        // A null from insert or openOutputStream is turned into an IllegalStateException by
        // error(), with a message for the user.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: error("No se pudo crear el archivo en Descargas.")
        resolver.openOutputStream(uri)?.use { it.write(content) }
            ?: error("No se pudo escribir el archivo en Descargas.")
        // The file is hidden from other apps until IS_PENDING is cleared.
        resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        return uri
    }

    /** A send intent for [uri], with read permission granted to the receiving app. */
    fun buildShareIntent(uri: Uri, mimeType: String): Intent =
        Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag the receiving app could not open a content URI that belongs to
            // this app.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
}
