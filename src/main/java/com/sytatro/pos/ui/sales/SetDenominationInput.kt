package com.sytatro.pos.ui.sales

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class SetDenominationInput(
    private val inputs: SnapshotStateMap<Int, String>,
    private val denom: Int,
) : (String) -> Unit {
    override fun invoke(raw: String) {
        // Every keystroke is stored only after passing through sanitizeCount.
        inputs[denom] = sanitizeCount(raw)
    }
}
