package com.sytatro.pos.ui.sales

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class IncrementCount(
    private val inputs: SnapshotStateMap<Int, String>,
    private val denom: Int,
    private val count: Int,
) : () -> Unit {
    override fun invoke() {
        // Uses the count captured at construction: count 3 writes "4".
        inputs[denom] = (count + 1).toString()
    }
}
