package com.sytatro.pos.ui.dashboard

/**
 * Ignores its argument and yields null as content type for every item.
 */
private object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
