/*
 * Reads a user-chosen document through the ContentResolver and passes its bytes to ExcelUtils or
 * CsvUtils. The extension of the display name picks the parser. When the extension is not xlsx,
 * csv or txt, the first two bytes decide between XLSX and UTF-8 text. The file is read fully into
 * memory first, so the stream is closed before parsing starts.
 */
package com.sytatro.pos.data.file

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.sytatro.pos.domain.model.ImportProductRow
import java.io.ByteArrayInputStream

class ProductFileImporter(private val context: Context) {

    fun readProductRows(uri: Uri): List<ImportProductRow> {
        // A name without a dot, or a failed name lookup, gives an empty extension.
        val extension = displayName(uri).substringAfterLast('.', "").lowercase()
        val bytes = openBytes(uri)
        return when {
            extension == "xlsx" -> {
                ExcelUtils.readProductRows(ByteArrayInputStream(bytes))
            }
            extension == "csv" || extension == "txt" -> {
                val rows = CsvUtils.parse(String(bytes, Charsets.UTF_8))
                CsvUtils.toProductRows(rows)
            }
            // Example: a file named "productos" whose bytes start with "PK" is parsed as XLSX;
            // anything else is decoded as UTF-8 CSV.
            bytes.looksLikeZip() -> ExcelUtils.readProductRows(ByteArrayInputStream(bytes))
            else -> {
                val rows = CsvUtils.parse(String(bytes, Charsets.UTF_8))
                CsvUtils.toProductRows(rows)
            }
        }
    }

    fun readCodesList(uri: Uri): List<String> {
        return CsvUtils.parseCodesList(
            String(openBytes(uri), Charsets.UTF_8)
        )
    }

    /**
     * Throws IllegalStateException with the Spanish message when the resolver returns no stream.
     */
    private fun openBytes(uri: Uri): ByteArray =
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: error("No se pudo abrir el archivo seleccionado.")

    // XLSX files are ZIP archives, which start with the "PK" signature
    private fun ByteArray.looksLikeZip(): Boolean =
        size >= 2 && this[0] == 'P'.code.toByte() && this[1] == 'K'.code.toByte()

    /**
     * Returns an empty string when the query fails, the column is absent, or there is no first
     * row.
     */
    private fun displayName(uri: Uri): String {
        val cursor = context.contentResolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME),
            null,
            null,
            null
        ) ?: return ""
        cursor.use {
            val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0 && it.moveToFirst()) return it.getString(index) ?: ""
        }
        return ""
    }
}
