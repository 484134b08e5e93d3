package com.sytatro.pos.ui.sales

class ItemKey(
    private val key: (Int) -> Any,
    private val items: List<Int>,
) : Function1<Int, Any> {
    /**
     * p1 is a list position; the key comes from the denomination there.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
