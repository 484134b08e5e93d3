package com.sytatro.pos.ui.gastos

import kotlin.jvm.functions.Function1

class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Maps a position to its item's content type; i must index items.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
