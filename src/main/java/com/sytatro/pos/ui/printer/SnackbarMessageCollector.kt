package com.sytatro.pos.ui.printer

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emit suspends until the snackbar is dismissed, so messages show one at a time.
 */
private class SnackbarMessageCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value)
    }
}
