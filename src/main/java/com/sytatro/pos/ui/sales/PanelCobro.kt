/*
 * Renders the payment part of a sale: the total, one chip per payment method, the fields for the
 * chosen method, and the button that completes the sale. It keeps no state of its own. The caller
 * passes the Cobro, the raw paid-amount text and the finishing flag, and every edit goes back out
 * through a callback. The Cobro supplies the change shown for cash. The layout only uses
 * state.metodo to choose which fields appear.
 */
package com.sytatro.pos.ui.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.domain.model.Cobro
import com.sytatro.pos.domain.model.PaymentMethod
import com.sytatro.pos.ui.components.SytaTroPrimaryButton

/**
 * Panel de cobro del carrito: total, método (efectivo o transferencia) y sus datos, y el botón
 * que finaliza la venta. En efectivo, el importe recibido se escribe o se toma del contador de
 * efectivo, y se muestra el vuelto; en transferencia, los datos del comprador y la referencia.
 * Scrollea dentro del alto que le dé el llamador.
 */
@Composable
internal fun PanelCobro(
    total: Double,
    state: Cobro,
    pagadoTexto: String,
    finalizando: Boolean,
    onPagadoChange: (String) -> Unit,
    onMetodoPagoChange: (PaymentMethod) -> Unit,
    onAbrirContadorEfectivo: () -> Unit,
    onNombreCompradorChange: (String) -> Unit,
    onCiCompradorChange: (String) -> Unit,
    onReferenciaChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes on the Surface, so it sets the panel's size. The inner Column
    // scrolls when the fields do not fit that height.
    Surface(modifier = modifier.fillMaxWidth(), tonalElevation = 3.dp) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The total comes from the caller as given and is not recomputed here.
            FilaMonto("Total", total, MaterialTheme.typography.titleLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one chip per PaymentMethod entry, in declaration order. Only the entry
                // equal to state.metodo is marked, and a tap just reports the method upward.
                PaymentMethod.entries.forEach { metodo ->
                    FilterChip(
                        selected = state.metodo == metodo,
                        onClick = { onMetodoPagoChange(metodo) },
                        label = { Text(metodo.etiqueta) },
                    )
                }
            }
            // A when over the enum must cover every entry, so a new PaymentMethod value needs a
            // branch here before it compiles.
            when (state.metodo) {
                PaymentMethod.CASH -> {
                    // Vacío cuenta como pago exacto (Cobro.validar).
                    OutlinedTextField(
                        value = pagadoTexto,
                        onValueChange = onPagadoChange,
                        label = { Text("Importe recibido") },
                        placeholder = { Text("Exacto") },
                        trailingIcon = {
                            IconButton(onClick = onAbrirContadorEfectivo) {
                                Icon(Icons.Default.Calculate, contentDescription = "Contador de efectivo")
                            }
                        },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The change comes from state.vuelto(total), so it follows the Cobro passed
                    // in; pagadoTexto is only displayed in the field and is not read for this
                    // figure.
                    FilaMonto("Vuelto", state.vuelto(total), MaterialTheme.typography.titleMedium)
                }
                // Each transfer field binds straight to a Cobro field. The CI label takes its
                // digit count from Cobro.LARGO_CI, but this field sets no length limit.
                PaymentMethod.TRANSFER -> {
                    OutlinedTextField(
                        value = state.nombreComprador,
                        onValueChange = onNombreCompradorChange,
                        label = { Text("Nombre y apellidos del comprador") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = state.ciComprador,
                        onValueChange = onCiCompradorChange,
                        label = { Text("Carné de identidad (${Cobro.LARGO_CI} dígitos)") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = state.referenciaBancaria,
                        onValueChange = onReferenciaChange,
                        label = { Text("Número de referencia") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // While finalizando is true the button is disabled and relabelled, so a second tap
            // cannot call onConfirmar again during the same finish.
            SytaTroPrimaryButton(
                text = if (finalizando) "Finalizando…" else "Finalizar venta",
                onClick = onConfirmar,
                modifier = Modifier.fillMaxWidth(),
                enabled = !finalizando,
                leadingIcon = Icons.Default.Check,
            )
        }
    }
}

/**
 * Label and amount sit on one row in the same style; the amount is formatted as money and made
 * bold.
 */
@Composable
private fun FilaMonto(etiqueta: String, monto: Double, estilo: TextStyle) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(etiqueta, style = estilo)
        Text(Formatters.formatMoney(monto), style = estilo, fontWeight = FontWeight.Bold)
    }
}
