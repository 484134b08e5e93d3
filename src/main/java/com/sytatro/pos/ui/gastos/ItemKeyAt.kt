package com.sytatro.pos.ui.gastos

import kotlin.jvm.functions.Function1

class ItemKeyAt(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    /**
     * Maps a position to its item's key; i outside items throws.
     */
    override fun invoke(i: Int): Any = key.invoke(items[i])
}
