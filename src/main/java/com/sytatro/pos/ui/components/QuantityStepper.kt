/*
 * Quantity editor with − and + buttons around a text field. The buttons only report clicks and the
 * field only reports parsed numbers, so the caller owns the quantity and feeds it back through
 * value.
 */
package com.sytatro.pos.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.sytatro.pos.core.util.Formatters

/**
 * Botones − y + con la cantidad en medio, editable a mano. Cada texto que se lee como número se
 * pasa a [onQuantityChange]; el campo vuelve a [value] cuando este cambia.
 */
@Composable
fun QuantityStepper(
    value: Double,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    onQuantityChange: (Double) -> Unit,
    increaseEnabled: Boolean = true,
) {
    // Keyed on value: when the caller passes a new number, the text is replaced by its formatted
    // form. While value stays the same, the typed text is kept as it is.
    var text by remember(value) { mutableStateOf(Formatters.formatQuantity(value)) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onDecrease) {
            Icon(Icons.Default.Remove, contentDescription = "Disminuir")
        }
        OutlinedTextField(
            value = text,
            onValueChange = { nuevo ->
                text = nuevo
                Formatters.parseQuantity(nuevo)?.let(onQuantityChange)
            },
            modifier = Modifier.width(72.dp),
            singleLine = true,
            textStyle = MaterialTheme.typography.bodyMedium.copy(textAlign = TextAlign.Center),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        // Only + can be disabled; − is always enabled, so any lower limit is up to onDecrease.
        IconButton(onClick = onIncrease, enabled = increaseEnabled) {
            Icon(Icons.Default.Add, contentDescription = "Aumentar")
        }
    }
}
