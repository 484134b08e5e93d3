/*
 * Turns CSV text into rows of cells with one quote-aware pass, then maps those rows either to
 * product import rows or to a flat list of codes. parse is the only tokenizer, so both
 * toProductRows and parseCodesList get the same BOM stripping, separator guess and quoting. Number
 * parsing and cost checks are left to Formatters and Importes.
 */
package com.sytatro.pos.data.file

import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.core.util.Importes
import com.sytatro.pos.domain.model.ImportProductRow

/**
 * Reads CSV text: the product import (same columns as the XLSX: Código, Nombre, Precio, Stock,
 * Costo, with a header row) and the list of codes for bulk delete.
 */
object CsvUtils {

    /**
     * Splits the text into rows of cells. The separator is ';' when the first line holds more ';'
     * than ',' (spreadsheets with a decimal comma write that), else ','. Quoted cells may hold the
     * separator, line breaks and doubled quotes. A UTF-8 BOM is dropped.
     */
    fun parse(text: String): List<List<String>> {
        val content = text.removePrefix("\uFEFF")
        val firstLine = content.substringBefore('\n')
        // The guess reads the raw first line before any quoting is applied, so quoted commas there
        // still count. A tie, including a line with neither sign, picks ','. For example,
        // "a;b,c;d" has 2 ';' against 1 ',' and gives ';'.
        val separator = if (firstLine.count { it == ';' } > firstLine.count { it == ',' }) ';' else ','
        val rows = mutableListOf<List<String>>()
        var row = mutableListOf<String>()
        val cell = StringBuilder()
        var quoted = false
        var i = 0
        while (i < content.length) {
            val c = content[i]
            when {
                // Inside quotes a doubled quote becomes one literal quote, and the extra i++ skips
                // its partner, so "a""b" yields a"b.
                quoted && c == '"' && content.getOrNull(i + 1) == '"' -> { cell.append('"'); i++ }
                // A quote opens quoting only at the start of a cell. A quote in the middle of
                // unquoted text falls to the else branch and is kept. Text after a closing quote
                // is appended to the same cell.
                c == '"' && (quoted || cell.isEmpty()) -> quoted = !quoted
                quoted -> cell.append(c)
                c == separator -> { row += cell.toString(); cell.clear() }
                c == '\n' || c == '\r' -> {
                    // CRLF is consumed as one break so it does not yield an extra row, and a lone
                    // CR also ends a row. A blank line gives a row holding one empty cell.
                    if (c == '\r' && content.getOrNull(i + 1) == '\n') i++
                    row += cell.toString(); cell.clear()
                    rows += row; row = mutableListOf()
                }
                else -> cell.append(c)
            }
            i++
        }
        // Keeps a last line that has no trailing newline. Text that ends in a newline adds nothing
        // here, and empty input returns an empty list.
        if (cell.isNotEmpty() || row.isNotEmpty()) {
            row += cell.toString()
            rows += row
        }
        return rows
    }

    /**
     * The first row holds the column headers and is skipped, as in ExcelUtils.readProductRows, and
     * rows with both code and name blank are skipped. Row numbers count from 1 at the header row.
     */
    fun toProductRows(rows: List<List<String>>): List<ImportProductRow> =
        rows.withIndex().drop(1).mapNotNull { (index, cells) ->
            val code = cells.getOrNull(0).orEmpty().trim()
            val name = cells.getOrNull(1).orEmpty().trim()
            if (code.isBlank() && name.isBlank()) return@mapNotNull null
            // A missing or unreadable price reaches the row as -1.0, like the XLSX reader.
            val price = Formatters.parsePrice(cells.getOrNull(2).orEmpty()) ?: -1.0
            // Stock that does not parse or is NaN or infinite becomes null. Otherwise it is
            // rounded by Formatters.roundQuantity and clamped so "-3" becomes 0.0.
            val stock = Formatters.parseQuantity(cells.getOrNull(3).orEmpty())
                ?.takeIf { it.isFinite() }
                ?.let { Formatters.roundQuantity(it).coerceAtLeast(0.0) }
            val costText = cells.getOrNull(4).orEmpty()
            val costValue = Formatters.parsePrice(costText)
            // An empty cost gives null; text that does not parse or an amount Importes rejects is
            // flagged invalid.
            val costInvalid = costText.isNotBlank() && (costValue == null || !Importes.esValido(costValue))
            ImportProductRow(
                code = code,
                name = name,
                price = price,
                stock = stock,
                sourceRowNumber = index + 1,
                cost = if (costInvalid) null else costValue,
                costInvalid = costInvalid,
            )
        }

    /** One code per line: the first cell of each row, trimmed; blank ones are dropped. */
    fun parseCodesList(text: String): List<String> =
        parse(text).mapNotNull { it.firstOrNull()?.trim()?.takeIf(String::isNotBlank) }
}
