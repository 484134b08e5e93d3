/*
 * Shared yes/no dialog. The Cancelar button and a dismiss request (back, or a tap outside) both
 * call onDismiss, and the confirm button calls onConfirm.
 */
package com.sytatro.pos.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Diálogo de confirmación. Con [destructive] el botón de confirmar toma el color de error.
 */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmText: String = "Confirmar",
    destructive: Boolean = false,
) {
    // The dialog stays shown for as long as it is composed, so callers must stop composing it in
    // both callbacks.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                colors = if (destructive) {
                    // Only the text colour changes; a destructive confirm keeps the same button
                    // shape.
                    ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                } else {
                    ButtonDefaults.textButtonColors()
                },
            ) { Text(confirmText) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
