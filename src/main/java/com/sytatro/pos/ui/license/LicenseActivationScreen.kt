/*
 * Shows the license activation form, drawn entirely from the view model's single state flow. Every
 * field and button forwards to a view model method. Typing updates the key and referral inputs,
 * and Activar calls activate. isActivating locks the inputs and the button, and errorMessage shows
 * the failure. When activated becomes true, control passes to onActivated. The request-a-license
 * path is separate. openRequestForm sets showRequestForm, which shows the dialog, and a successful
 * send fills requestSent, which the confirmation dialog shows until it is consumed.
 */
package com.sytatro.pos.ui.license

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.ui.components.SytaTroPrimaryButton
import com.sytatro.pos.ui.components.SytaTroSecondaryButton

/**
 * Activación de la licencia con su código y un código de referido opcional. Quien aún no tiene
 * licencia puede solicitarla desde el formulario (nombre, teléfono y negocio).
 */
@Composable
fun LicenseActivationScreen(
    viewModel: LicenseActivationViewModel,
    onActivated: () -> Unit,
) {
    // The state flow is read without an initial value, so it is a StateFlow, and collection pauses
    // below the STARTED lifecycle state.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // activated only turns true after a successful activation, so this runs once.
    LaunchedEffect(state.activated) { if (state.activated) onActivated() }

    // imePadding comes after verticalScroll, so it adds keyboard-height space inside the scrolling
    // content; the last fields and buttons can then be scrolled above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Activa SytaTro", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "Ingresa el código de licencia que te entregó tu distribuidor.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Both inputs turn read-only while isActivating is true, so the entered key and referral
        // code cannot be edited during an attempt.
        OutlinedTextField(
            value = state.licenseKeyInput,
            onValueChange = viewModel::onLicenseKeyChange,
            label = { Text("Código de licencia") },
            singleLine = true,
            enabled = !state.isActivating,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.referralCodeInput,
            onValueChange = viewModel::onReferralCodeChange,
            label = { Text("Código de referido (opcional)") },
            singleLine = true,
            enabled = !state.isActivating,
            modifier = Modifier.fillMaxWidth(),
        )
        // A null errorMessage shows no line at all.
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The label and the enabled flag both follow isActivating, so activate cannot be triggered
        // again until the current attempt clears the flag.
        SytaTroPrimaryButton(
            text = if (state.isActivating) "Activando…" else "Activar",
            onClick = viewModel::activate,
            enabled = !state.isActivating,
            modifier = Modifier.fillMaxWidth(),
        )
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        Text("¿Aún no tienes licencia?", style = MaterialTheme.typography.titleSmall)
        // Unlike the activation inputs, this button is not tied to isActivating, so the request
        // form can be opened during an activation.
        SytaTroSecondaryButton(
            text = "Solicitar licencia",
            onClick = viewModel::openRequestForm,
            modifier = Modifier.fillMaxWidth(),
        )
    }

    // The dialog shows only while showRequestForm is true; it is opened and closed solely through
    // openRequestForm and closeRequestForm.
    if (state.showRequestForm) {
        LicenseRequestDialog(state, viewModel)
    }

    // The confirmation stays until the user closes it, which clears requestSent.
    state.requestSent?.let { mensaje ->
        AlertDialog(
            onDismissRequest = viewModel::consumeRequestSent,
            title = { Text("Solicitud enviada") },
            text = { Text(mensaje) },
            confirmButton = { TextButton(onClick = viewModel::consumeRequestSent) { Text("Entendido") } },
        )
    }
}

/** Formulario de solicitud de licencia; conserva lo escrito si el envío falla. */
@Composable
private fun LicenseRequestDialog(
    state: LicenseActivationUiState,
    viewModel: LicenseActivationViewModel,
) {
    // Back presses and outside taps are ignored while isSendingRequest is true, the same as the
    // disabled Cancel button, so the form cannot close mid-send; its text fields stay editable.
    AlertDialog(
        onDismissRequest = { if (!state.isSendingRequest) viewModel.closeRequestForm() },
        title = { Text("Solicitar licencia") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = state.requestName,
                    onValueChange = viewModel::onRequestNameChange,
                    label = { Text("Nombre") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = state.requestPhone,
                    onValueChange = viewModel::onRequestPhoneChange,
                    label = { Text("Teléfono") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = state.requestBusiness,
                    onValueChange = viewModel::onRequestBusinessChange,
                    label = { Text("Negocio (opcional)") },
                    singleLine = true,
                )
                // requestError appears under the fields, inside the dialog's text area, and not in
                // the screen's errorMessage line.
                state.requestError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = viewModel::sendLicenseRequest, enabled = !state.isSendingRequest) {
                // While sending, the label reads "Enviando…", and the enabled flag keeps
                // sendLicenseRequest from running a second time.
                Text(if (state.isSendingRequest) "Enviando…" else "Enviar")
            }
        },
        dismissButton = {
            TextButton(onClick = viewModel::closeRequestForm, enabled = !state.isSendingRequest) { Text("Cancelar") }
        },
    )
}
