/*
 * Backup and restore screen, driven entirely by BackupViewModel's state and its one-shot messages.
 * Crear copia calls createBackup, and the result's summary and share button then appear from
 * lastCreated and lastCreatedUri. Restoring takes two steps: the document picker hands the chosen
 * uri to onRestoreFilePicked, the view model fills pendingRestore, and a confirmation dialog then
 * calls confirmRestore or cancelRestore. Messages from the view model show as snackbars, one after
 * another.
 */
package com.sytatro.pos.ui.backup

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.data.backup.BackupManager
import com.sytatro.pos.data.file.FileExportHelper
import com.sytatro.pos.ui.components.ConfirmDialog
import com.sytatro.pos.ui.components.SytaTroPrimaryButton
import com.sytatro.pos.ui.components.SytaTroSecondaryButton
import com.sytatro.pos.ui.components.SytaTroTopBar

/** Copias de seguridad: crear una en Descargas y restaurar un archivo elegido, tras verlo. */
@Composable
fun BackupScreen(
    viewModel: BackupViewModel,
    onBack: () -> Unit,
) {
    // Collected with the lifecycle, so state updates reach the screen only while it is at least
    // started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(viewModel) {
        // Keyed on the view model, so collection restarts only if a different instance is passed.
        // showSnackbar suspends, so messages display one at a time in arrival order.
        viewModel.messages.collect { snackbarHostState.showSnackbar(it) }
    }
    // A null uri means the picker was closed without a choice.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) viewModel.onRestoreFilePicked(uri)
    }
    Scaffold(
        topBar = { SytaTroTopBar("Copia de seguridad", onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A null lastBackupAt means no backup has been recorded yet, and it reads as nunca.
            Text(
                "Última copia: " + (state.lastBackupAt?.let { DateUtils.formatDateTime(it) } ?: "nunca"),
                style = MaterialTheme.typography.titleMedium,
            )
            // isOverdue comes from the view model; the warning card only displays text and has no
            // action.
            if (state.isOverdue) {
                Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                    Text(
                        "Hace más de 7 días que no guardas una copia. Crea una para no perder tus productos y ventas.",
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
            }
            // While isWorking is true the bar shows and Crear copia is disabled, so a second
            // backup can't be started during the first.
            if (state.isWorking) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            SytaTroPrimaryButton(
                text = "Crear copia",
                onClick = viewModel::createBackup,
                enabled = !state.isWorking,
                leadingIcon = Icons.Default.Backup,
                modifier = Modifier.fillMaxWidth(),
            )
            // Summary of the last backup created, with the counts as reported in lastCreated;
            // nothing shows until one is made.
            state.lastCreated?.let { summary ->
                Text(
                    "${summary.fileName}: ${summary.products} producto(s), ${summary.orders} venta(s) y ${summary.expenses} gasto(s).",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Share appears only once a created file's uri is known, and the chooser lets the user
            // pick the app that receives it.
            state.lastCreatedUri?.let { uri ->
                TextButton(onClick = {
                    context.startActivity(Intent.createChooser(FileExportHelper.buildShareIntent(uri, BackupManager.MIME_TYPE), "Compartir copia"))
                }) { Text("Compartir copia") }
            }
            Text(
                "Restaurar reemplaza todos los productos, ventas y gastos de este dispositivo por los del archivo.",
                style = MaterialTheme.typography.bodyMedium,
            )
            SytaTroSecondaryButton(
                text = "Restaurar desde archivo",
                onClick = { picker.launch(arrayOf(BackupManager.MIME_TYPE, "*/*")) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
    // The file is only read so far; nothing is replaced until the user confirms here.
    state.pendingRestore?.let { file ->
        ConfirmDialog(
            title = "Restaurar copia",
            message = "Copia del ${DateUtils.formatDateTime(file.createdAt)}: ${file.products.count { it.deletedAt == null }} producto(s), " +
                "${file.orders.size} venta(s) y ${file.expenses.size} gasto(s). Se reemplazarán los datos actuales.",
            onConfirm = viewModel::confirmRestore,
            onDismiss = viewModel::cancelRestore,
            confirmText = "Restaurar",
            destructive = true,
        )
    }
}
