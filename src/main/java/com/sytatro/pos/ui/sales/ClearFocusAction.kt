package com.sytatro.pos.ui.sales

import androidx.compose.ui.focus.FocusManager

/**
 * Holds only the focus manager, so any row can share it.
 */
internal class ClearFocusAction(
    private val focusManager: FocusManager,
) : () -> Unit {
    override fun invoke() = focusManager.clearFocus()
}
