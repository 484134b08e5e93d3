package com.sytatro.pos.ui.sales

/**
 * Works like SalesItemsKeyFunction, but yields each item's content type.
 */
internal class SalesItemsContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
