package com.sytatro.pos.ui.dashboard

/**
 * Ignores its argument and yields null for every item.
 */
private object NoKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
