package com.sytatro.pos.ui.sales

class ItemContentType(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : Function1<Int, Any?> {
    /**
     * p1 is a list position mapped to the denomination stored there.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
