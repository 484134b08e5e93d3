/*
 * Shows the settings screen for the printer, ticket and business texts, rendering every field from
 * one config state collected from the view model. Each keystroke goes straight back through the
 * view model's per-field change method. The fields therefore show what the view model publishes
 * after each change, not text kept locally. The printer section only shows the current target and
 * hands its setup to onOpenPrinterConfig. Campo gives every text field the same look.
 */
package com.sytatro.pos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.ui.components.SytaTroPrimaryButton
import com.sytatro.pos.ui.components.SytaTroTopBar

/** Datos del ticket y del negocio; cada campo se guarda al escribir. */
@Composable
fun ConfiguracionScreen(
    viewModel: ConfiguracionViewModel,
    onOpenPrinterConfig: () -> Unit,
    onBack: () -> Unit,
) {
    // Collected with the lifecycle, so updates pause while the screen is not at least started;
    // every field below reads from this one snapshot and recomposes when it changes.
    val config by viewModel.config.collectAsStateWithLifecycle()
    Scaffold(topBar = { SytaTroTopBar("Configuración", onBack) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Impresora", style = MaterialTheme.typography.titleMedium)
            // Falls back in order: saved device name, else host, else the placeholder. Only a null
            // device name falls through, so an empty one shows as empty text. Example: deviceName
            // null and host "  " shows the placeholder.
            Text(config.deviceName ?: config.host.ifBlank { "Sin impresora configurada" })
            SytaTroPrimaryButton(text = "Configurar impresora", onClick = onOpenPrinterConfig, leadingIcon = Icons.Default.Print)
            Text("Ticket", style = MaterialTheme.typography.titleMedium)
            // Method references pass the view model's handlers directly, so no field holds its own
            // text.
            Campo("Nombre del cajero", config.cashierName, viewModel::onNombreCajeroChange)
            Campo("Teléfono del cajero", config.cashierPhone, viewModel::onTelefonoCajeroChange, KeyboardType.Phone)
            Text("Negocio", style = MaterialTheme.typography.titleMedium)
            Campo("Nombre del negocio", config.businessName, viewModel::onNombreNegocioChange)
            Campo("NIC", config.businessNic, viewModel::onNicChange)
            Campo("Dirección", config.businessAddress, viewModel::onDireccionChange)
            Campo("Teléfono del negocio", config.businessPhone, viewModel::onTelefonoNegocioChange, KeyboardType.Phone)
            Campo("Mensaje final del ticket", config.footer, viewModel::onMensajeFinalChange)
        }
    }
}

/**
 * The field is controlled: it shows value exactly as given and passes each edit to onValueChange,
 * so a handler that does not update the state leaves the text unchanged. keyboardType only picks
 * the soft keyboard and does not limit the characters accepted.
 */
@Composable
private fun Campo(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}
