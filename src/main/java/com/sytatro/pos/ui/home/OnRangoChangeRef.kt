package com.sytatro.pos.ui.home

import com.sytatro.pos.domain.model.RangoResumen

/**
 * Referencia a [InicioViewModel.onRangoChange].
 */
internal class OnRangoChangeRef(private val receiver: InicioViewModel) : (RangoResumen) -> Unit {
    /**
     * Forwards the range unchanged to the held view model, which this object keeps referenced.
     */
    override fun invoke(p1: RangoResumen) = receiver.onRangoChange(p1)
}
