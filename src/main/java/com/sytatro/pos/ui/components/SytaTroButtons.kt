/*
 * Shared button styles: a filled primary button with an optional leading icon, and an outlined
 * secondary button. Both are at least 48 dp tall.
 */
package com.sytatro.pos.ui.components

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Botón principal (relleno) con un icono opcional delante del texto. */
@Composable
fun SytaTroPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
) {
    // heightIn sets only a minimum height, so larger text can still make the button taller.
    Button(onClick = onClick, modifier = modifier.heightIn(min = 48.dp), enabled = enabled) {
        if (leadingIcon != null) {
            // Icon size and gap come from ButtonDefaults to match Material spacing. The icon has
            // no content description because the text labels the button.
            Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(ButtonDefaults.IconSize))
            Spacer(Modifier.width(ButtonDefaults.IconSpacing))
        }
        Text(text)
    }
}

/** Botón secundario (contorno), para cancelar o reintentar junto a uno principal. */
@Composable
fun SytaTroSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The secondary button has no enabled flag, so it is always clickable.
    OutlinedButton(onClick = onClick, modifier = modifier.heightIn(min = 48.dp)) {
        Text(text)
    }
}
