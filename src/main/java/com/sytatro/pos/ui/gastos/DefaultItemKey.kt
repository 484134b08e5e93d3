package com.sytatro.pos.ui.gastos

import kotlin.jvm.functions.Function1

/** Clave por defecto de los elementos de la lista: ninguna. */
object DefaultItemKey : Function1<Any?, Void?> {
    /**
     * Returns null for every item; the Void? type allows no other value.
     */
    override fun invoke(item: Any?): Void? = null
}
