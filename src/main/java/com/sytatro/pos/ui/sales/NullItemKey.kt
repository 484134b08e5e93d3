package com.sytatro.pos.ui.sales

/**
 * Ignores its argument and returns null for every item, including null ones.
 */
private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
