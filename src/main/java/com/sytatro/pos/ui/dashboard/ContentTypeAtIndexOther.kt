package com.sytatro.pos.ui.dashboard

/**
 * Applies contentType to the item at index; out-of-range indices throw.
 */
private class ContentTypeAtIndexOther(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
