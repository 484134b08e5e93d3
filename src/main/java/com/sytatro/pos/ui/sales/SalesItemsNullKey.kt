package com.sytatro.pos.ui.sales

/**
 * Gives every item a null key, so the lazy list keys rows by position.
 */
internal object SalesItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(value: Any?): Nothing? = null
}
