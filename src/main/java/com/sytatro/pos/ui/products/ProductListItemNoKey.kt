package com.sytatro.pos.ui.products

private object ProductListItemNoKey : (Any) -> Any? {
    /**
     * A null key for every item leaves the lazy list using position-based keys.
     */
    override fun invoke(p1: Any): Any? = null
}
