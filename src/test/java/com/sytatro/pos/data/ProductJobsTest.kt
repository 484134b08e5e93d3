/*
 * Exercises product and cart work end to end through an AppContainer built on the Robolectric
 * context and database. Each test starts from emptied tables and adds products through the use
 * cases. It then checks generated codes, imports from xlsx and csv files, export round trips, bulk
 * deletes and cart quantities. Files reach the importer as the URIs returned by
 * FileExportHelper.saveToDownloads, so writing and reading go through the same content path.
 */
package com.sytatro.pos.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.data.file.ExcelUtils
import com.sytatro.pos.data.file.FileExportHelper
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.domain.model.BulkDeleteResult
import com.sytatro.pos.domain.model.Product
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Products and cart jobs through AppContainer, as the app builds it. */
@RunWith(RobolectricTestRunner::class)
class ProductJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val container = AppContainer(context)
    private val products = container.productUseCases

    /**
     * Clears every table on the IO dispatcher before each test, so generated codes start again at
     * GP0001 and rows from other tests cannot leak in.
     */
    @Before fun emptyDatabase() = runBlocking {
        withContext(Dispatchers.IO) { AppDatabase.getInstance(context).clearAllTables() }
    }

    /**
     * The cast turns a refused add into a ClassCastException that fails the test; on success it
     * returns the stored Product with its id and final code.
     */
    private suspend fun add(code: String, name: String, price: Double = 1.0, stock: Double = 1.0) =
        (products.addProduct(code, name, price, stock) as AppResult.Success).data

    /**
     * first() takes the flow's current list and stops collecting; deleted products are expected to
     * drop out of it.
     */
    private suspend fun activeCodes() = products.observeProducts().first().map { it.code }

    @Test fun createEditAndDeleteProductsWithGeneratedCodes() = runBlocking {
        // An empty code and a whitespace-only code both count as blank and get the next generated
        // code: GP0001, then GP0002.
        val pan = add("", "Pan", price = 1.5, stock = 10.0)
        val leche = add(" ", "Leche")
        assertEquals(listOf("GP0001", "GP0002"), activeCodes())
        products.updateProduct(pan.id, "", "Pan grande", 2.5, 3.0, 1.1) // a blank code keeps GP0001
        // The arguments after the name are price, stock and cost, so the stored product carries
        // cost 1.1 alongside the kept code.
        assertEquals(Product(pan.id, "GP0001", "Pan grande", 2.5, 3.0, cost = 1.1), products.getProduct(pan.id))
        products.deleteProduct(leche.id)
        assertNull(products.getProduct(leche.id))
        assertEquals(listOf("GP0001"), activeCodes())
    }

    @Test fun importFromXlsxAndCsvInsertsUpdatesAndReportsBadRows() = runBlocking {
        add("C1", "Café", price = 4.0, stock = 9.0)
        add("", "Azúcar") // GP0001
        // After the header, rows 2 to 4 hold these three products, so the zero-price X1 row is
        // reported as Fila 4 and is neither inserted nor updated.
        val xlsx = ExcelUtils.writeProductsWorkbook(listOf(
            Product(code = "C1", name = "Café molido", price = 4.5, stock = 3.0, cost = 2.0), // update by code
            Product(code = "", name = "Sal", price = 1.0, stock = 5.0), // new, gets a code
            Product(code = "X1", name = "Malo", price = 0.0, stock = 1.0), // bad price
        ))
        val fromXlsx = products.importProducts(container.productFileImporter.readProductRows(
            FileExportHelper.saveToDownloads(context, "productos.xlsx", ExcelUtils.MIME_TYPE, xlsx)))
        // One update (C1, matched by code) and one insert (Sal, which gets GP0002 because Azúcar
        // already holds GP0001).
        assertEquals(listOf(1, 1), listOf(fromXlsx.inserted, fromXlsx.updated))
        assertEquals(listOf("Fila 4: nombre, precio o stock inválido."), fromXlsx.skipped)

        // A header and three rows: a blank-code Azúcar row with empty stock and cost, a quoted
        // name containing a comma, and an N2 row whose cost abc cannot be read.
        val csv = "Código,Nombre,Precio,Stock,Costo\n,Azúcar,2.5,,\nN1,\"Nuez, tostada\",3,4,\nN2,Pasas,3,4,abc\n"
        val fromCsv = products.importProducts(container.productFileImporter.readProductRows(
            FileExportHelper.saveToDownloads(context, "productos.csv", "text/csv", csv.toByteArray())))
        // The blank-code Azúcar row is expected to update the existing GP0001 product to price 2.5
        // rather than add one; N1 is the only insert, and N2 is skipped whole as Fila 4.
        assertEquals(listOf(1, 1), listOf(fromCsv.inserted, fromCsv.updated))
        assertEquals(listOf("Fila 4: costo inválido."), fromCsv.skipped)
        // The export comes back in ascending code order, with the quoted comma kept inside the
        // name.
        assertEquals(
            listOf("C1 Café molido 4.5", "GP0001 Azúcar 2.5", "GP0002 Sal 1.0", "N1 Nuez, tostada 3.0"),
            products.getProductsForExport().map { "${it.code} ${it.name} ${it.price}" },
        )
    }

    @Test fun productWorkbookExportReadsBack() = runBlocking {
        add("C1", "Café", price = 4.5, stock = 3.0)
        products.addProduct("", "Sal", 1.0, 5.0, 0.4)
        val exported = products.getProductsForExport()
        val uri = FileExportHelper.saveToDownloads(context, "SytaTro_productos.xlsx", ExcelUtils.MIME_TYPE,
            ExcelUtils.writeProductsWorkbook(exported))
        val back = container.productFileImporter.readProductRows(uri)
        // Compares code, name, price, stock and cost row by row, so a product added without a cost
        // and one with cost 0.4 must both read back unchanged and in the same order.
        assertEquals(exported.map { listOf(it.code, it.name, it.price, it.stock, it.cost) },
            back.map { listOf(it.code, it.name, it.price, it.stock, it.cost) })
    }

    @Test fun deleteProductsByIdsByCodesFromAFileAndAll() = runBlocking {
        val a = add("A", "a")
        listOf("B", "C", "D").forEach { add(it, it.lowercase()) }
        // deleteProducts returns how many rows it removed, here 1 for A.
        assertEquals(1, products.deleteProducts(setOf(a.id)))
        val list = FileExportHelper.saveToDownloads(context, "codigos.txt", "text/plain", "B\n C \n\nZZ\nB\n".toByteArray())
        // Lines are trimmed and blank ones dropped, so " C " matches C; the repeated B neither
        // counts twice nor shows up as missing, and only ZZ matches nothing.
        assertEquals(BulkDeleteResult(2, listOf("ZZ")),
            products.deleteProductsByCodes(container.productFileImporter.readCodesList(list)))
        assertEquals(listOf("D"), activeCodes())
        products.deleteAllProducts()
        assertEquals(emptyList<String>(), activeCodes())
    }

    @Test fun cartAddChangeQuantityAndRemove() = runBlocking {
        val cafe = add("C1", "Café")
        val cart = container.cartRepository
        cart.setQuantity(cafe.id, 2.0)
        assertEquals(listOf("C1" to 2.0), cart.observeCart().first().map { it.product.code to it.quantity })
        // setQuantity replaces the line's quantity rather than adding to it: 2.0 then 3.5 leaves
        // 3.5, not 5.5, and fractions are kept.
        cart.setQuantity(cafe.id, 3.5)
        assertEquals(listOf("C1" to 3.5), cart.observeCart().first().map { it.product.code to it.quantity })
        cart.remove(cafe.id)
        assertEquals(emptyList<Any>(), cart.observeCart().first())
    }
}
