/*
 * A dialog for counting cash by denomination and comparing the counted total with the sale amount.
 * All counts are held as text in one state map keyed by denomination. On each composition the
 * entered total and the difference are worked out from that map, and the rows, the summary and the
 * main button all read those values. Counts change when the user types (filtered by
 * sanitizeCount), taps the step buttons, or moves focus, which swaps a "0" for an empty field and
 * back. The main button passes the entered total to onAceptar when it is above zero; otherwise it
 * dismisses.
 */
package com.sytatro.pos.ui.sales

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.ui.components.SytaTroPrimaryButton

import kotlin.math.abs

@Composable
fun CashCounterDialog(
    totalVenta: Double,
    onAceptar: (Double) -> Unit,
    onDismiss: () -> Unit
) {
    // Conteos por denominación (texto por campo).
    val conteos = remember { mutableStateMapOf<Int, String>() }
    // Used on Done and on Limpiar. Clearing focus makes the focused field's onFocusLost write "0"
    // back if its text is missing or empty.
    val focusManager = LocalFocusManager.current

    // Each count is parsed with countOf, so missing or empty text adds nothing. The sum is done in
    // Long and then turned into Double. Example: 3 × 20000 + 2 × 500 = 61000.
    val totalIngresado = CASH_DENOMINATIONS.sumOf { denom -> countOf(conteos, denom).toLong() * denom }.toDouble()
    // A positive value is change due and a negative value is still owed. Example: sale 15000,
    // entered 20000 gives 5000.
    val diferencia = totalIngresado - totalVenta

    // Turning off the platform width lets the Surface size itself by fractions of the screen. With
    // decorFitsSystemWindows off, safeDrawingPadding keeps the content clear of the system bars.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        Surface(
            modifier = Modifier
                .safeDrawingPadding()
                .fillMaxWidth(0.96f)
                .fillMaxHeight(0.90f),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
            // Only the LazyColumn has weight 1f, so the header and the footer stay put and just
            // the list scrolls.
            Column(modifier = Modifier.fillMaxWidth()) {
                // ── Encabezado fijo ───────────────────────────────────────────────
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Contador de efectivo",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f)
                        )
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.Default.Close, contentDescription = "Cerrar")
                        }
                    }
                    Spacer(Modifier.height(4.dp))
                    ObjetivoBadge(totalVenta)
                }
                HorizontalDivider()

                // ── Lista de denominaciones ───────────────────────────────────────
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Keys are the denomination values, so they must stay unique. Each field's
                    // state stays with its denomination however the list is recomposed.
                    items(CASH_DENOMINATIONS.size, key = { index -> CASH_DENOMINATIONS[index] }) { index ->
                        val denom = CASH_DENOMINATIONS[index]
                        // countOf turns empty text into 0. A field emptied on focus gain still
                        // counts as zero in its subtotal and in the total until the user types or
                        // focus leaves.
                        val count = countOf(conteos, denom)
                        // The count is read when the row is composed. onAdd and onRemove write
                        // count ± 1 from that value and do not go through sanitizeCount. Removing
                        // stops at zero: count 0 changes nothing, count 2 writes "1".
                        DenominationRow(
                            denomination = denom,
                            // A denomination missing from the map shows as "0".
                            text = conteos[denom] ?: "0",
                            count = count,
                            onValueChange = { raw -> conteos[denom] = sanitizeCount(raw) },
                            onFocusGained = { if ((conteos[denom] ?: "0") == "0") conteos[denom] = "" },
                            onFocusLost = {
                                if (conteos[denom].isNullOrEmpty()) conteos[denom] = "0"
                            },
                            onAdd = { conteos[denom] = (count + 1).toString() },
                            onRemove = { if (count > 0) conteos[denom] = (count - 1).toString() },
                            onDone = { focusManager.clearFocus() }
                        )
                        HorizontalDivider()
                    }
                }
                HorizontalDivider()

                // ── Pie fijo: total, diferencia y botón ───────────────────────────
                CashSummary(
                    totalIngresado = totalIngresado,
                    diferencia = diferencia,
                    onLimpiar = {
                        conteos.clear()
                        focusManager.clearFocus()
                    },
                    enabled = totalIngresado > 0
                )
                // The label and the action both depend on the same total > 0 test. With nothing
                // counted, the button only closes and onAceptar is never called with zero.
                SytaTroPrimaryButton(
                    text = if (totalIngresado > 0) "Usar ${Formatters.formatMoney(totalIngresado)}" else "Cerrar",
                    onClick = { if (totalIngresado > 0) onAceptar(totalIngresado) else onDismiss() },
                    leadingIcon = Icons.Default.Check,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                )
            }
        }
    }
}

/**
 * Limits typed counts to at most 9999.
 */
private const val MAX_COUNT_DIGITS = 4

/**
 * The order here sets the row order from largest to smallest. The same values are the map keys and
 * the list keys.
 */
private val CASH_DENOMINATIONS = listOf(20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5)

/**
 * Returns 0 when the denomination is missing or its text is not a whole number, including "".
 */
private fun countOf(conteos: Map<Int, String>, denom: Int): Int = conteos[denom]?.toIntOrNull() ?: 0

/** Deja solo dígitos, sin ceros a la izquierda y con un máximo de cifras. */
private fun sanitizeCount(raw: String): String {
    // take runs before the zeros are trimmed, so "12a345" gives "1234" and "00012" gives "0001",
    // then "1".
    val digits = raw.filter { it.isDigit() }.take(MAX_COUNT_DIGITS)
    // Returns "" so the field can be blank while editing; onFocusLost puts "0" back if it is left
    // that way.
    if (digits.isEmpty()) return ""
    // Quita ceros a la izquierda ("007" -> "7", pero "0" se mantiene).
    return digits.trimStart('0').ifEmpty { "0" }
}

/**
 * Shows the sale amount the count is aiming for. The very large corner radius gives the badge
 * fully rounded ends.
 */
@Composable
private fun ObjetivoBadge(totalVenta: Double) {
    Surface(
        shape = RoundedCornerShape(999.dp),
        color = MaterialTheme.colorScheme.tertiaryContainer,
        contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.tertiary)
    ) {
        Text(
            "Objetivo: ${Formatters.formatMoney(totalVenta)}",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Holds no state. text is what the field shows and may be "", while count is the parsed value that
 * drives the subtotal and whether the minus button is enabled.
 */
@Composable
private fun DenominationRow(
    denomination: Int,
    text: String,
    count: Int,
    onValueChange: (String) -> Unit,
    onFocusGained: () -> Unit,
    onFocusLost: () -> Unit,
    onAdd: () -> Unit,
    onRemove: () -> Unit,
    onDone: () -> Unit
) {
    // Count times face value, done in Long, for example 4 × 500 = 2000.
    val subtotal = count.toLong() * denomination
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                Formatters.formatMoney(denomination.toDouble()),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            Text(
                Formatters.formatMoney(subtotal.toDouble()),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // Menos
        StepButton(
            icon = Icons.Default.Remove,
            contentDescription = "Quitar un billete",
            enabled = count > 0,
            onClick = onRemove
        )

        // Cantidad editable
        CountField(
            text = text,
            onValueChange = onValueChange,
            onFocusGained = onFocusGained,
            onFocusLost = onFocusLost,
            onDone = onDone
        )

        // Más
        StepButton(
            icon = Icons.Default.Add,
            contentDescription = "Agregar un billete",
            enabled = true,
            onClick = onAdd
        )
    }
}

/**
 * Every focus state it reports goes to one of the two callbacks. Both only act in one case:
 * gaining focus only clears a "0", and losing focus only fills an empty field.
 */
@Composable
private fun CountField(
    text: String,
    onValueChange: (String) -> Unit,
    onFocusGained: () -> Unit,
    onFocusLost: () -> Unit,
    onDone: () -> Unit
) {
    // The Number keyboard still allows other characters in some cases, so onValueChange relies on
    // sanitizeCount in the caller to keep only digits.
    BasicTextField(
        value = text,
        onValueChange = onValueChange,
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .width(64.dp)
            .height(44.dp)
            .onFocusChanged { state ->
                if (state.isFocused) onFocusGained() else onFocusLost()
            },
        textStyle = MaterialTheme.typography.titleMedium.copy(
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center
        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        decorationBox = { inner ->
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(12.dp)
                    )
                    .padding(horizontal = 4.dp)
            ) {
                // The decorationBox must call the inner text field exactly once; it draws the
                // editable text inside the rounded background.
                inner()
            }
        }
    )
}

/**
 * A Box with clickable is used instead of a button component so size, shape and colors are set
 * directly. A disabled button ignores clicks and is greyed out.
 */
@Composable
private fun StepButton(
    icon: ImageVector,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // The minus button turns grey when its count is zero; the plus button is always enabled and so
    // always uses the tertiary color.
    val containerColor = if (enabled) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.surfaceVariant
    Box(
        modifier = Modifier
            .size(48.dp)
            .background(containerColor, RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = if (enabled) MaterialTheme.colorScheme.onTertiary
                   else MaterialTheme.colorScheme.outline
        )
    }
}

@Composable
private fun CashSummary(
    totalIngresado: Double,
    diferencia: Double,
    onLimpiar: () -> Unit,
    enabled: Boolean
) {
    // Doubles are compared exactly, so a totalVenta with cents, such as 1500.5, never reaches Pago
    // exacto because entered totals are whole sums. The enabled check stops an empty count against
    // a zero sale from showing as exact. That case falls through to Pendiente with abs(0.0) = 0.
    val exacto = diferencia == 0.0 && enabled
    val sobrante = diferencia > 0.0
    // Cases are checked in order, exact first. Example: sale 15000 and entered 12000 give
    // diferencia −3000, shown as Pendiente 3000.
    val (labelDif, colorDif, montoDif) = when {
        exacto -> Triple("Pago exacto", MaterialTheme.colorScheme.secondary, 0.0)
        sobrante -> Triple("Vuelto", MaterialTheme.colorScheme.primary, diferencia)
        else -> Triple("Pendiente", MaterialTheme.colorScheme.error, abs(diferencia))
    }

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Total", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(
                Formatters.formatMoney(totalIngresado),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.tertiary
            )
        }
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(labelDif, style = MaterialTheme.typography.titleMedium, color = colorDif)
            Text(
                Formatters.formatMoney(montoDif),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = colorDif
            )
        }
        // Limpiar only appears once something has been counted. It clears the whole map, and every
        // row then shows "0".
        if (enabled) {
            Spacer(Modifier.height(4.dp))
            TextButton(onClick = onLimpiar, modifier = Modifier.align(Alignment.End)) {
                Text("Limpiar")
            }
        }
    }
}
