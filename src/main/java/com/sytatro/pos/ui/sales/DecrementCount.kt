package com.sytatro.pos.ui.sales

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class DecrementCount(
    private val count: Int,
    private val inputs: SnapshotStateMap<Int, String>,
    private val denom: Int,
) : () -> Unit {
    override fun invoke() {
        // Stops at zero: count 0 changes nothing, count 2 writes "1".
        if (count > 0) inputs[denom] = (count - 1).toString()
    }
}
