package com.sytatro.pos.ui.sales

/**
 * Maps an index to its item's content type, which may be null.
 */
private class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
