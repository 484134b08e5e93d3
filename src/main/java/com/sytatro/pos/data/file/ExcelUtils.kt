/*
 * Converts between product and sales data and XLSX workbooks using Apache POI. One reader turns
 * the first sheet of an uploaded workbook into import rows. Two writers build workbooks in memory
 * and return their bytes. The reader relies on private cell helpers that turn string, numeric,
 * formula and boolean cells into text or numbers, so a price typed as the text "12,5" still parses
 * as 12.5. The writers share a bold white-on-teal header style and fixed column widths, and the
 * object keeps no state between calls.
 */
package com.sytatro.pos.data.file

import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.core.util.Importes
import com.sytatro.pos.domain.model.DailySummary
import com.sytatro.pos.domain.model.ImportProductRow
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.domain.model.ProductSalesSummary
import java.io.ByteArrayOutputStream
import java.io.InputStream
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.xssf.usermodel.XSSFCellStyle
import org.apache.poi.xssf.usermodel.XSSFWorkbook

object ExcelUtils {
    const val MIME_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

    /**
     * Reads each row after the header from the first sheet and skips rows whose code and name are
     * both blank. A price that is missing or not numeric becomes -1.0, and stock is rounded and
     * clamped at zero or left null. Cost is kept only when it parses and passes the
     * Importes.esValido check.
     */
    fun readProductRows(inputStream: InputStream): List<ImportProductRow> {
        XSSFWorkbook(inputStream).use { workbook ->
            val sheet = workbook.getSheetAt(0) ?: return emptyList()
            return buildList {
                for (row in sheet) {
                    // Row 0 holds the column headers
                    if (row.rowNum == 0) continue
                    val code = cellText(row.getCell(0))
                    val name = cellText(row.getCell(1))
                    // A row with both code and name blank is treated as empty and dropped, not
                    // reported.
                    if (code.isBlank() && name.isBlank()) continue
                    val priceCell = row.getCell(2)
                    val priceValue = cellNumeric(priceCell)
                    // -1.0 marks a price that was absent or unparseable, e.g. a cell holding
                    // "abc".
                    val price = priceValue ?: -1.0
                    val stock = cellStock(row.getCell(3))
                    val costCell = row.getCell(4)
                    val costValue = cellNumeric(costCell)
                    // A cost is only flagged invalid when the cell actually contains something
                    val hasCostValue = costCell != null &&
                        costCell.cellType != CellType.BLANK &&
                        !(costCell.cellType == CellType.STRING && costCell.stringCellValue.isBlank())
                    // Example: a cost cell with "abc" gives a null costValue and a true
                    // hasCostValue, so costInvalid is true and cost is null. An empty cost cell
                    // also gives a null cost but leaves costInvalid false, so only the flag tells
                    // the two apart.
                    val costInvalid = hasCostValue && (costValue == null || !Importes.esValido(costValue))
                    val cost = if (costInvalid) null else costValue
                    // sourceRowNumber adds one to the zero-based rowNum so it matches the row
                    // number a spreadsheet program shows, e.g. rowNum 1 becomes row 2.
                    add(
                        ImportProductRow(
                            code = code,
                            name = name,
                            price = price,
                            stock = stock,
                            sourceRowNumber = row.rowNum + 1,
                            cost = cost,
                            costInvalid = costInvalid
                        )
                    )
                }
            }
        }
    }

    /**
     * Writes one header row, then one row per product in list order. The cost cell is not created
     * when product.cost is null, which readProductRows reads back as no cost rather than an
     * invalid one.
     */
    fun writeProductsWorkbook(products: List<Product>): ByteArray {
        XSSFWorkbook().use { workbook ->
            val sheet = workbook.createSheet("Productos")
            val headerStyle = headerStyle(workbook)
            val headerRow = sheet.createRow(0)
            listOf("Código", "Nombre", "Precio", "Stock", "Costo").forEachIndexed { index, title ->
                val cell = headerRow.createCell(index)
                cell.setCellValue(title)
                cell.cellStyle = headerStyle
            }
            products.forEachIndexed { index, product ->
                val row = sheet.createRow(index + 1)
                row.createCell(0).setCellValue(product.code)
                row.createCell(1).setCellValue(product.name)
                row.createCell(2).setCellValue(product.price)
                row.createCell(3).setCellValue(product.stock)
                product.cost?.let { row.createCell(4).setCellValue(it) }
            }
            for (column in 0..4) {
                // POI measures column width in 1/256 of a character, so 5632 is 22 characters
                // wide.
                sheet.setColumnWidth(column, 5632)
            }
            // The bytes are written inside use, so the workbook is still open when it is
            // serialised.
            return ByteArrayOutputStream().also { workbook.write(it) }.toByteArray()
        }
    }

    /**
     * Builds a per-product sheet named after dateLabel with a footer of totals, and then a second
     * "Gastos" sheet that lists the expenses.
     */
    fun writeSummaryWorkbook(summary: DailySummary, dateLabel: String): ByteArray {
        XSSFWorkbook().use { workbook ->
            // Sheet names may not contain \ / * ? [ ] : and are limited to 31 characters
            val safeName = dateLabel.replace(Regex("[\\\\/*?\\[\\]:]"), "-").take(31)
            // A label that is blank after cleaning falls back to "Resumen".
            val sheet = workbook.createSheet(safeName.ifBlank { "Resumen" })
            val headerStyle = headerStyle(workbook)
            val headers = listOf(
                "Producto",
                "Código",
                "Cantidad vendida",
                "Ventas",
                "Costo de lo vendido",
                "Ganancia bruta"
            )
            val headerRow = sheet.createRow(0)
            headers.forEachIndexed { index, title ->
                val cell = headerRow.createCell(index)
                cell.setCellValue(title)
                cell.cellStyle = headerStyle
            }
            summary.products.forEachIndexed { index, product ->
                val row = sheet.createRow(index + 1)
                row.createCell(0).setCellValue(product.productName)
                row.createCell(1).setCellValue(product.productCode)
                row.createCell(2).setCellValue(product.quantitySold)
                row.createCell(3).setCellValue(product.totalRevenue)
                // Cost and profit may be null, and writeAmount then writes the text "Sin calcular"
                // instead of a number.
                writeAmount(row.createCell(4), product.costOfSales)
                writeAmount(row.createCell(5), product.grossProfit)
            }
            // One blank row separates the products from the footer. With 3 products, rows 1–3 are
            // used, row 4 stays empty and the footer starts at row 5.
            val footerStart = summary.products.size + 2
            sheet.createRow(footerStart).apply {
                createCell(0).setCellValue("Número de órdenes")
                createCell(1).setCellValue(summary.orderCount.toDouble())
            }
            sheet.createRow(footerStart + 1).apply {
                createCell(0).setCellValue("Ventas")
                createCell(1).setCellValue(summary.grossRevenue)
            }
            sheet.createRow(footerStart + 2).apply {
                createCell(0).setCellValue("En efectivo")
                createCell(1).setCellValue(summary.cashRevenue)
            }
            sheet.createRow(footerStart + 3).apply {
                createCell(0).setCellValue("Por transferencia")
                createCell(1).setCellValue(summary.transferRevenue)
            }
            listOf(
                "Costo de lo vendido" to summary.costOfSales,
                "Ganancia bruta" to summary.grossProfit,
                "Gastos" to summary.expenseTotal,
                "Ganancia neta" to summary.netProfit
            ).forEachIndexed { index, (label, value) ->
                val row = sheet.createRow(footerStart + 4 + index)
                row.createCell(0).setCellValue(label)
                writeAmount(row.createCell(1), value)
            }
            sheet.createRow(footerStart + 8).apply {
                createCell(0).setCellValue("Líneas sin costo")
                createCell(1).setCellValue(summary.missingCostLines.toDouble())
            }
            for (column in 0..5) {
                sheet.setColumnWidth(column, 5632)
            }
            // Column 0 holds product names and footer labels, so it is widened to 30 characters
            // after the uniform loop. Setting it before the loop would have it overwritten.
            sheet.setColumnWidth(0, 7680)

            val expenseSheet = workbook.createSheet("Gastos")
            val expenseHeaders = listOf("Fecha", "Categoría", "Descripción", "Importe")
            val expenseHeaderRow = expenseSheet.createRow(0)
            expenseHeaders.forEachIndexed { index, title ->
                val cell = expenseHeaderRow.createCell(index)
                cell.setCellValue(title)
                cell.cellStyle = headerStyle
            }
            summary.expenses.forEachIndexed { index, expense ->
                val row = expenseSheet.createRow(index + 1)
                // The date is written as its toString text, not as a spreadsheet date cell.
                row.createCell(0).setCellValue(expense.date.toString())
                row.createCell(1).setCellValue(expense.category.label)
                row.createCell(2).setCellValue(expense.description)
                row.createCell(3).setCellValue(expense.amount)
            }
            for (column in 0..3) {
                expenseSheet.setColumnWidth(column, 5632)
            }
            // The description column is widened to 45 characters after the uniform loop sets 22.
            expenseSheet.setColumnWidth(2, 11520)

            return ByteArrayOutputStream().also { workbook.write(it) }.toByteArray()
        }
    }

    /**
     * Keeps a numeric cell for known amounts so spreadsheet formulas can use them, and marks
     * unknown ones with text.
     */
    private fun writeAmount(cell: Cell, amount: Double?) {
        if (amount == null) {
            cell.setCellValue("Sin calcular")
        } else {
            cell.setCellValue(amount)
        }
    }

    /**
     * Creates a new style and font in the given workbook on every call. Each writer calls it once
     * and reuses the result for all of its header cells.
     */
    private fun headerStyle(workbook: XSSFWorkbook): XSSFCellStyle =
        workbook.createCellStyle().apply {
            val font = workbook.createFont().apply {
                bold = true
                color = IndexedColors.WHITE.index
            }
            setFont(font)
            fillForegroundColor = IndexedColors.TEAL.index
            fillPattern = FillPatternType.SOLID_FOREGROUND
        }

    /**
     * Returns trimmed text for string, numeric, formula and boolean cells, and an empty string for
     * null or other cell types.
     */
    private fun cellText(cell: Cell?): String {
        if (cell == null) return ""
        return when (cell.cellType) {
            CellType.STRING -> cell.stringCellValue
            CellType.NUMERIC -> {
                val value = cell.numericCellValue
                // Whole numbers drop the ".0", so a code stored as the number 123 reads "123",
                // while 12.5 stays "12.5".
                if (value == value.toLong().toDouble()) value.toLong().toString() else value.toString()
            }
            // A formula is read as text first. When that read fails, its numeric result is used
            // instead, without the whole-number trimming applied above.
            CellType.FORMULA -> runCatching { cell.stringCellValue }.getOrElse { cell.numericCellValue.toString() }
            CellType.BOOLEAN -> cell.booleanCellValue.toString()
            else -> ""
        }.trim()
    }

    /**
     * Text cells accept a comma as the decimal separator. A formula without a numeric result
     * yields null, as do blank, boolean and error cells.
     */
    private fun cellNumeric(cell: Cell?): Double? {
        if (cell == null) return null
        return when (cell.cellType) {
            CellType.STRING -> cell.stringCellValue.trim().replace(",", ".").toDoubleOrNull()
            CellType.NUMERIC -> cell.numericCellValue
            CellType.FORMULA -> runCatching { cell.numericCellValue }.getOrNull()
            else -> null
        }
    }

    private fun cellStock(cell: Cell?): Double? {
        val value = cellNumeric(cell) ?: return null
        // NaN and infinite values are rejected before rounding. Negative results are raised to
        // 0.0, e.g. -3 becomes 0.0.
        if (value.isNaN() || value.isInfinite()) return null
        return Formatters.roundQuantity(value).coerceAtLeast(0.0)
    }

}
