package com.sytatro.pos.ui.sales

// Default content type for list items: none.
object ItemSpanNull : (Any?) -> Nothing? {
    /**
     * Ignores its argument and gives null for every item.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
