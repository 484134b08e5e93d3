package com.sytatro.pos.ui.dashboard

/**
 * Applies key to the item at index; out-of-range indices throw.
 */
private class KeyAtIndexOther(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
