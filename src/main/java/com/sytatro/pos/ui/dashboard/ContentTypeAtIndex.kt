package com.sytatro.pos.ui.dashboard

/**
 * Maps a position to the content type of the item there; index must lie within items.
 */
private class ContentTypeAtIndex(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
