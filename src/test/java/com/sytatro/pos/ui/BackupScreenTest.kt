/*
 * Drives BackupScreen through a full backup and restore. A product is stored, a copy is created,
 * the products are deleted, and the copy is picked back through the document picker and restored.
 * BackupViewModel is built on licensedContainer's backupUseCases, and its state supplies the URI
 * of the copy just written. Each step waits on on-screen text, because the work finishes after the
 * click returns.
 */
package com.sytatro.pos.ui

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sytatro.pos.licensedContainer
import com.sytatro.pos.ui.backup.BackupScreen
import com.sytatro.pos.ui.backup.BackupViewModel
import com.sytatro.pos.ui.theme.SytaTroTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackupScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @Test fun backupCreatedThenRestoredAfterAPreview() {
        val container = licensedContainer()
        runBlocking { container.productUseCases.addProduct("C1", "Café", 12.5, 3.0) }
        val viewModel = BackupViewModel(container.backupUseCases)
        compose.setContent { SytaTroTheme { BackupScreen(viewModel) {} } }
        // Before any copy exists, the screen reports none.
        compose.onNodeWithText("Última copia: nunca").assertExists()
        compose.onNodeWithText("Crear copia").performClick()
        // The summary counts one product and no sales or expenses, matching the single addProduct
        // above.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("1 producto(s), 0 venta(s) y 0 gasto(s).", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Products are deleted after the copy, so the final list can only come from the restore.
        runBlocking { container.productUseCases.deleteAllProducts() }

        compose.onNodeWithText("Restaurar desde archivo").performClick()
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        // Robolectric records the launch instead of opening a picker. The test then answers with
        // RESULT_OK and lastCreatedUri, as a user choosing that file would.
        val request = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(viewModel.state.value.lastCreatedUri))
        // Restoring needs a second click, after a preview warning that current data will be
        // replaced.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Se reemplazarán los datos actuales.", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Restaurar").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Copia restaurada: 1 producto(s) y 0 venta(s).")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("Café"), runBlocking { container.productUseCases.observeProducts().first().map { it.name } })
    }
}
