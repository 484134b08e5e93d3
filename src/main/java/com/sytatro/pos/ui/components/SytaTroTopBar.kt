/*
 * App top bar on surface colours, with a one-line title, one navigation icon chosen from the
 * callbacks, and caller-supplied actions at the end.
 */
package com.sytatro.pos.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * Barra superior de la app. Con [onBack] muestra la flecha de volver; si no, con
 * [onNavigationClick] muestra el botón del menú lateral. [actions] va a la derecha.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SytaTroTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    onNavigationClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // A plain TopAppBar with no scroll behavior, so it neither collapses nor changes colour on
    // scroll.
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = {
            when {
                // onBack wins when both callbacks are given. With neither, the slot stays empty
                // and no navigation icon shows.
                onBack != null -> IconButton(onClick = onBack) {
                    // The AutoMirrored arrow flips in right-to-left layouts.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                }
                onNavigationClick != null -> IconButton(onClick = onNavigationClick) {
                    Icon(Icons.Default.Menu, contentDescription = "Menú")
                }
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
        ),
    )
}
