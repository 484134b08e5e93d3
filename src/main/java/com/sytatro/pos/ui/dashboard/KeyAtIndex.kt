package com.sytatro.pos.ui.dashboard

/**
 * Looks up the key of the item at a position; index must lie within items.
 */
private class KeyAtIndex(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
