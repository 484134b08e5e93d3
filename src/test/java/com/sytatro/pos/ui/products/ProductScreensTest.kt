/*
 * Tests each product screen alone, hosted in a plain ComponentActivity with a real view model
 * built over the AppContainer from licensedContainer, which setUp makes before every test. seed
 * and active call productUseCases directly to arrange data and check the result, while the screen
 * itself is driven only through visible texts and content descriptions. until idles the
 * Robolectric main looper on every poll so delayed work finishes, and withPicked swaps the
 * activity result registry so the file picker answers with a prepared file.
 */
package com.sytatro.pos.ui.products

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.licensedContainer
import com.sytatro.pos.ui.theme.SytaTroTheme
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The product jobs (list, form, import, delete by codes), each driven on its screen and real view model. */
@RunWith(RobolectricTestRunner::class)
class ProductScreensTest {
    private val app: Context get() = ApplicationProvider.getApplicationContext()
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private lateinit var c: AppContainer

    @Before
    fun setUp() {
        c = licensedContainer()
    }

    private fun seed(vararg products: Pair<String, String>) = runBlocking {
        products.forEach { (code, name) -> c.productUseCases.addProduct(code, name, 10.0, 5.0) }
    }

    /**
     * Reads the remaining products through the export query; the tests expect deleted products to
     * be absent from it.
     */
    private fun active() = runBlocking { c.productUseCases.getProductsForExport() }

    /** Lets the main looper run delayed work (debounce, Room's results) while waiting. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Each poll advances the main looper's clock 100 ms and runs what falls due, so the search
        // debounce and posted query results complete while waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    private fun shown(text: String, substring: Boolean = false) = until {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun showList() {
        val vm = ProductListViewModel(c.productUseCases)
        // All navigation callbacks are no-ops, so nothing a tap triggers can leave the list.
        compose.setContent { SytaTroTheme { ProductListScreen(vm, {}, {}, {}, {}, {}, {}, {}, 0) {} } }
    }

    /** Shows [content] with a picker that answers every launch with [file]. */
    private fun withPicked(file: File, content: @Composable () -> Unit) {
        // Whatever contract and input are launched, the result is dispatched under the same
        // request code from within the launch call itself, so no picker UI is involved.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Uri.fromFile(file))
            }
        }
        val owner = object : ActivityResultRegistryOwner { override val activityResultRegistry = registry }
        // Providing the owner through LocalActivityResultRegistryOwner makes launchers created
        // inside content register with this registry instead of the activity's.
        compose.setContent { CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) { SytaTroTheme(content) } }
    }

    @Test
    fun searchThenDeleteSelected() {
        seed("A1" to "Arroz", "A2" to "Azúcar", "B1" to "Frijol")
        showList()
        shown("Frijol")
        compose.onNodeWithText("Buscar por nombre o código").performTextInput("Arr")
        // Arr matches Arroz only, since neither Azúcar nor Frijol contains it; Frijol vanishing
        // shows the filter has applied.
        until { compose.onAllNodesWithText("Frijol").fetchSemanticsNodes().isEmpty() }
        // A long press starts the selection with Arroz.
        compose.onNodeWithText("Arroz").performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Eliminar seleccionados").performClick()
        compose.onNodeWithText("Eliminar").performClick()
        shown("Se eliminaron 1 producto(s).")
        // Only Arroz was selected, so Azúcar and Frijol remain.
        assertEquals(listOf("Azúcar", "Frijol"), active().map { it.name }.sorted())
    }

    @Test
    fun deleteAll() {
        seed("A1" to "Arroz", "B1" to "Frijol")
        showList()
        shown("Arroz")
        compose.onNodeWithContentDescription("Más opciones").performClick()
        compose.onNodeWithText("Eliminar todos").performClick()
        // The same label appears twice: first the menu item, then the confirm button of the dialog
        // it opens; the menu must be gone by now or the lookup finds two nodes.
        compose.onNodeWithText("Eliminar todos").performClick()
        shown("Se eliminaron todos los productos (2).")
        assertTrue(active().isEmpty())
    }

    @Test
    fun exportWorkbookAndShare() {
        seed("A1" to "Arroz")
        showList()
        shown("Arroz")
        compose.onNodeWithContentDescription("Más opciones").performClick()
        compose.onNodeWithText("Exportar a Excel").performClick()
        // The message continues with a generated file name, so only its fixed start is matched.
        shown("Exportado a Descargas: SytaTro_productos_", substring = true)
        compose.onNodeWithText("Compartir").performClick()
        until { shadowOf(compose.activity).peekNextStartedActivity() != null }
        // The started activity is a chooser; the share intent travels in its EXTRA_INTENT, and the
        // file in that intent's EXTRA_STREAM.
        val shared = shadowOf(compose.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Parses the shared file as an xlsx workbook and takes its first sheet.
        val sheet = app.contentResolver.openInputStream(uri)!!.use { XSSFWorkbook(it) }.getSheetAt(0)
        assertTrue(sheet.any { row -> row.any { it.toString() == "Arroz" } })
    }

    @Test
    fun createEditDeleteInForm() {
        var productId by mutableStateOf<Long?>(null)
        var round by mutableIntStateOf(0)
        // Counts onDone calls; each save or delete must raise it by one.
        var done = 0
        compose.setContent {
            SytaTroTheme {
                // Changing productId or round discards this group, so remember builds a fresh view
                // model: null creates, an id loads that product, and bumping round reloads it from
                // the database.
                key(productId, round) {
                    val vm = remember { ProductFormViewModel(c.productUseCases, productId) }
                    ProductFormScreen(vm, onDone = { done++ }, onBack = {})
                }
            }
        }
        compose.onNodeWithText("Nombre").performTextInput("Leche")
        compose.onNodeWithText("Precio").performTextInput("12.5")
        compose.onNodeWithText("Guardar").performScrollTo().performClick()
        until { done == 1 }
        val created = active().single()
        assertEquals(12.5, created.price, 0.0)
        // No code was typed, so saving is expected to fill one in.
        assertTrue(created.code.isNotBlank())

        productId = created.id
        shown("Leche")
        // Once cleared, the field is found again by its label Nombre, which it shows when empty.
        compose.onNodeWithText("Leche").performTextClearance()
        compose.onNodeWithText("Nombre").performTextInput("Leche entera")
        compose.onNodeWithText("Guardar").performScrollTo().performClick()
        until { done == 2 }
        assertEquals("Leche entera", active().single().name)

        round++
        shown("Leche entera")
        compose.onNodeWithContentDescription("Eliminar").performClick()
        compose.onNodeWithText("Confirmar").performClick()
        until { done == 3 }
        assertTrue(active().isEmpty())
    }

    @Test
    fun blankNameShownAsError() {
        compose.setContent { SytaTroTheme { ProductFormScreen(remember { ProductFormViewModel(c.productUseCases, null) }, {}, {}) } }
        compose.onNodeWithText("Precio").performTextInput("5")
        compose.onNodeWithText("Guardar").performScrollTo().performClick()
        shown("El nombre es obligatorio.")
        assertTrue(active().isEmpty())
    }

    @Test
    fun importCsvPreviewThenConfirm() {
        val csv = File(app.cacheDir, "productos.csv").apply {
            // A header and two data rows; the second leaves Stock and Costo empty yet is still
            // counted and imported, giving 2 detected and 2 new.
            writeText("Código,Nombre,Precio,Stock,Costo\nC1,Café,150,10,90\nC2,Cacao,80,,\n")
        }
        val vm = ProductImportViewModel(c.productUseCases, c.productFileImporter)
        withPicked(csv) { ProductImportScreen(vm, {}, {}) }
        compose.onNodeWithText("Seleccionar archivo").performClick()
        shown("2 fila(s) detectadas.")
        compose.onNodeWithText("Confirmar").performClick()
        shown("Nuevos productos: 2")
        assertEquals(listOf("Cacao", "Café"), active().map { it.name }.sorted())
    }

    @Test
    fun deleteByCodesFile() {
        seed("A1" to "Arroz", "A2" to "Azúcar", "B1" to "Frijol")
        // Three codes: A1 and B1 exist and ZZ9 does not, so 2 products are deleted, 1 code is
        // unmatched and only Azúcar remains.
        val codes = File(app.cacheDir, "codigos.txt").apply { writeText("A1\nB1\nZZ9\n") }
        val vm = ProductBulkDeleteViewModel(c.productUseCases, c.productFileImporter)
        withPicked(codes) { ProductBulkDeleteScreen(vm, {}, {}) }
        compose.onNodeWithText("Seleccionar archivo").performClick()
        shown("3 código(s) detectados.")
        compose.onNodeWithText("Eliminar").performClick()
        shown("Productos eliminados: 2")
        shown("Códigos no encontrados: 1")
        assertEquals(listOf("Azúcar"), active().map { it.name })
    }
}
