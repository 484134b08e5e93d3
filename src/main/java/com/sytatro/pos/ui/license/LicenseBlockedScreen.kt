/*
 * Explains why the license cannot be used and offers two ways out. The title and message come from
 * the status parameter, not from the view model, so they change only when the caller passes a
 * different status. The saved key, the error text and the checking flag come from the view model's
 * state flow. "Comprobar de nuevo" calls viewModel.retry, while "Ingresar otro código" hands
 * control straight to the caller through onGoToActivation.
 */
package com.sytatro.pos.ui.license

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.domain.model.LicenseStatus
import com.sytatro.pos.ui.components.SytaTroPrimaryButton
import com.sytatro.pos.ui.components.SytaTroSecondaryButton

/**
 * Licencia no utilizable: explica el motivo según [status], permite comprobarla otra vez con la
 * clave guardada o ir a activar otra.
 */
@Composable
fun LicenseBlockedScreen(
    status: LicenseStatus,
    viewModel: LicenseBlockedViewModel,
    onGoToActivation: () -> Unit,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Three statuses get their own text; every other LicenseStatus value, including any constant
    // added later, falls to the revoked wording.
    val (titulo, mensaje) = when (status) {
        LicenseStatus.EXPIRED -> "Licencia vencida" to "Tu licencia ha vencido. Si ya la renovaste, compruébala de nuevo."
        LicenseStatus.BLOCKED -> "Licencia bloqueada" to "Esta licencia está bloqueada. Contacta al distribuidor."
        LicenseStatus.VALIDATION_REQUIRED -> "Comprobación pendiente" to "Conecta el teléfono a internet y comprueba tu licencia."
        else -> "Licencia revocada" to "Esta licencia fue revocada. Contacta al distribuidor."
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Default.Lock, contentDescription = null, tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(56.dp))
        Text(titulo, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(mensaje, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A null savedKey shows no key line, and a null errorMessage likewise shows no error line.
        state.savedKey?.let { Text("Licencia guardada: $it", style = MaterialTheme.typography.bodySmall) }
        state.errorMessage?.let { Text(it, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.error) }
        // The button is disabled and relabelled while isChecking is true, so retry cannot be
        // called again until the check in progress clears the flag.
        SytaTroPrimaryButton(
            text = if (state.isChecking) "Comprobando…" else "Comprobar de nuevo",
            onClick = viewModel::retry,
            enabled = !state.isChecking,
            modifier = Modifier.fillMaxWidth(),
        )
        // This button does not touch the view model; leaving the screen is left entirely to the
        // caller.
        SytaTroSecondaryButton(
            text = "Ingresar otro código",
            onClick = onGoToActivation,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
