package com.sytatro.pos.ui.sales

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ZeroIfEmptyInput(
    private val inputs: SnapshotStateMap<Int, String>,
    private val denom: Int,
) : () -> Unit {
    override fun invoke() {
        // A blank or missing field gets "0" back when focus leaves.
        if ((inputs[denom] ?: "").isEmpty()) inputs[denom] = "0"
    }
}
