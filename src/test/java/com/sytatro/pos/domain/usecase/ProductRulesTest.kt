/*
 * Checks the product form rules, the CSV import and the cart on Robolectric, against one Room
 * database that ProductUseCases, ProductRepositoryImpl and CartRepositoryImpl all share. Every
 * test empties the tables first, because the database is kept from test to test. Products are
 * added through the add helper. Results are unwrapped by casting to AppResult.Success or
 * AppResult.Error, and reads go through the flows, taken with first().
 */
package com.sytatro.pos.domain.usecase

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.data.file.FileExportHelper
import com.sytatro.pos.data.file.ProductFileImporter
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.data.repository.CartRepositoryImpl
import com.sytatro.pos.data.repository.ProductRepositoryImpl
import com.sytatro.pos.domain.model.Product
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The product and cart rules, on the pieces AppContainer joins (same database, same classes). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProductRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val db = AppDatabase.getInstance(context)
    private val products = ProductUseCases(ProductRepositoryImpl(db.productDao()))
    /**
     * The cart repository reads the same productDao as the use cases, which is why deleting a
     * product also empties its cart line in the last test.
     */
    private val cart = CartRepositoryImpl(db.cartDao(), db.productDao())

    /**
     * This runs on Dispatchers.IO because Room will not clear tables on the main thread. The
     * generated GP0001 code and the exact product lists asserted below assume empty tables.
     */
    @Before fun emptyDatabase() = runBlocking { withContext(Dispatchers.IO) { db.clearAllTables() } }

    private suspend fun add(code: String, name: String, price: Double = 1.0, stock: Double = 1.0, cost: Double? = null) =
        products.addProduct(code, name, price, stock, cost)

    /**
     * Reads the message of a failed result. On a Success the cast throws ClassCastException, so
     * the test fails right at that call.
     */
    private fun AppResult<Product>.error() = (this as AppResult.Error).message

    @Test fun productFormRefusesBadValuesAndTakenCodes() = runBlocking {
        // A blank code gets one generated: the final list shows this product stored as GP0001.
        val pan = (add("", "Pan") as AppResult.Success).data
        val leche = (add("L1", "Leche") as AppResult.Success).data
        // Codes are compared without regard to case. "gp0001" is refused because GP0001 is taken,
        // and the message quotes the code as typed.
        assertEquals("Ya existe un producto con el código \"gp0001\".", add("gp0001", "Otro").error())
        assertEquals("El nombre es obligatorio.", add("", "  ").error())
        assertEquals("El precio debe ser mayor a 0.", add("", "X", price = 0.0).error())
        assertEquals("El stock no puede ser negativo.", add("", "X", stock = -1.0).error())
        // 0.125 has three decimals, so this cost is refused even though it is non-negative and
        // finite.
        assertEquals("El costo debe ser no negativo, finito y tener hasta dos decimales.", add("", "X", cost = 0.125).error())
        // 41 characters, one more than the limit of 40 that the message states.
        assertEquals("El código no puede superar 40 caracteres.", add("C".repeat(41), "X").error())
        // Editing may keep its own code but not take another product's.
        assertEquals("Ya existe otro producto con el código \"L1\".", products.updateProduct(pan.id, "L1", "Pan", 1.0, 1.0).error())
        // Saving a product with its own unchanged code succeeds.
        assertEquals("L1", (products.updateProduct(leche.id, "L1", "Leche entera", 1.2, 1.0) as AppResult.Success).data.code)
        // The edit left a single L1 row, listed after the generated code.
        assertEquals(listOf("GP0001", "L1"), products.observeProducts().first().map { it.code })
    }

    @Test fun importKeepsStoredValuesForEmptyCellsAndTheLastOfRepeatedRows() = runBlocking {
        add("C1", "Café", price = 4.0, stock = 9.0, cost = 2.0)
        // Semicolons with decimal commas, as spreadsheets in Spanish write them.
        val csv = "Código;Nombre;Precio;Stock;Costo\nC1;Café;4,5;;\nN1;Nuez;1;1;\nN1;Nuez pelada;3,25;2;1,5\n;Sal;-2;1;\n"
        // The file is written through FileExportHelper and read back through the returned URI, so
        // the importer reads it the same way as a file the user picks.
        val uri = FileExportHelper.saveToDownloads(context, "lista.csv", "text/csv", csv.toByteArray())
        val result = products.importProducts(ProductFileImporter(context).readProductRows(uri))
        assertEquals(listOf("Fila 5: nombre, precio o stock inválido."), result.skipped)
        // C1 counts as updated. The two N1 rows count as one insert, so the later row replaces the
        // earlier one within the same import.
        assertEquals(1 to 1, result.inserted to result.updated)
        // The empty stock and cost cells keep C1's stored 9.0 and 2.0, while its price takes "4,5"
        // as 4.5. N1 ends with the last row's values. Ids are zeroed so generated ids do not
        // matter.
        assertEquals(
            listOf(Product(code = "C1", name = "Café", price = 4.5, stock = 9.0, cost = 2.0),
                Product(code = "N1", name = "Nuez pelada", price = 3.25, stock = 2.0, cost = 1.5)),
            products.getProductsForExport().map { it.copy(id = 0) },
        )
    }

    @Test fun cartDropsZeroQuantitiesAndDeletedProducts() = runBlocking {
        val cafe = (add("C1", "Café") as AppResult.Success).data
        val sal = (add("S1", "Sal") as AppResult.Success).data
        // setQuantity replaces a line's quantity rather than adding to it. Otherwise cafe would
        // end at 2.0004 and stay in the cart.
        cart.setQuantity(cafe.id, 2.0)
        cart.setQuantity(sal.id, 1.0)
        cart.setQuantity(cafe.id, 0.0004) // rounds to zero: the line goes
        assertEquals(listOf("S1"), cart.observeCart().first().map { it.product.code })
        // Deleting a product removes its cart line too, so observeCart then emits an empty list.
        products.deleteProduct(sal.id)
        assertEquals(emptyList<Any>(), cart.observeCart().first())
    }
}
