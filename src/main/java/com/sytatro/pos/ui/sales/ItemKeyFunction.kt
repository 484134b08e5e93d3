package com.sytatro.pos.ui.sales

/**
 * Maps an index to its item's non-null key; the index must lie within items.
 */
private class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
