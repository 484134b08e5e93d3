package com.sytatro.pos.ui.home

import com.sytatro.pos.domain.model.RangoResumen

/**
 * Referencia a [InicioViewModel.onRangoChange].
 */
internal class OnRangoChangeRef2(private val receiver: InicioViewModel) : (RangoResumen) -> Unit {
    /**
     * Same target as OnRangoChangeRef; the range is passed through unchanged.
     */
    override fun invoke(p1: RangoResumen) = receiver.onRangoChange(p1)
}
