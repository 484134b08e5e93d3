package com.sytatro.pos.ui.home

/**
 * Referencia a [InicioViewModel.descartarUpdate].
 */
internal class DescartarUpdateRef(private val receiver: InicioViewModel) : () -> Unit {
    /**
     * Each invocation calls descartarUpdate on the same held view model instance.
     */
    override fun invoke() = receiver.descartarUpdate()
}
