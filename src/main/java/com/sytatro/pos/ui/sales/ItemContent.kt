package com.sytatro.pos.ui.sales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusManager

class ItemContent(
    private val items: List<Int>,
    private val snapshot: Map<Int, String>,
    private val focusManager: androidx.compose.ui.focus.FocusManager,
    private val inputs: SnapshotStateMap<Int, String>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val denom = items[index]
        // The row reads the snapshot map but writes through inputs.
        val count = countOf(snapshot, denom)
        // A denomination missing from the snapshot shows as "0".
        val rawInput = snapshot[denom] ?: "0"
        DenominationRow(
            denom = denom,
            input = rawInput,
            count = count,
            onInputChange = remember(denom) { SetDenominationInput(inputs, denom) },
            onFocus = remember(denom) { ClearZeroInput(inputs, denom) },
            onFocusLost = remember(denom) { ZeroIfEmptyInput(inputs, denom) },
            onIncrement = remember(denom, count) { IncrementCount(inputs, denom, count) },
            onDecrement = remember(count, denom) { DecrementCount(count, inputs, denom) },
            onImeDone = remember(focusManager) { ClearFocusAction(focusManager) },
        )
        HorizontalDivider()
    }
}
