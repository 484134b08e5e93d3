package com.sytatro.pos.ui.sales

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ClearZeroInput(
    private val inputs: SnapshotStateMap<Int, String>,
    private val denom: Int,
) : () -> Unit {
    override fun invoke() {
        // A missing entry counts as "0" and is cleared too; other text stays.
        if ((inputs[denom] ?: "0") == "0") inputs[denom] = ""
    }
}
