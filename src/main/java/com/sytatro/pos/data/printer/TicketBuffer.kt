package com.sytatro.pos.data.printer

import java.io.ByteArrayOutputStream

/** Construye los bytes ESC/POS de un ticket de 32 columnas. */
class TicketBuffer {
    private val out = ByteArrayOutputStream()

    fun raw(bytes: ByteArray): TicketBuffer = apply { out.write(bytes) }

    /** Una línea de texto, recortada al ancho del ticket. */
    fun line(text: String = ""): TicketBuffer = apply {
        out.write(EscPos.encode(text.take(FULL_LINE_COLUMNS)))
        out.write(EscPos.LF.toInt())
    }

    /** Texto en dos columnas: izquierda a la izquierda y derecha alineada a la derecha. */
    fun columns(left: String, right: String): TicketBuffer = apply {
        // Left is clipped so at least one space precedes right: with right "12,50", left keeps 26
        // chars and the gap is 1. With right of 31+ chars, left is dropped and line() cuts right's
        // end.
        val leftClipped = left.take((COLUMNS_TEXT_WIDTH - right.length).coerceAtLeast(0))
        val gap = FULL_LINE_COLUMNS - leftClipped.length - right.length
        line(leftClipped + " ".repeat(gap.coerceAtLeast(1)) + right)
    }

    fun separator(char: Char = '-'): TicketBuffer = line(char.toString().repeat(FULL_LINE_COLUMNS))

    /** Línea centrada (se restaura alineación izquierda). */
    fun centered(text: String): TicketBuffer = apply {
        // Alignment is set before the text and reset after it, so following lines print
        // left-aligned.
        raw(EscPos.ALIGN_CENTER)
        line(text)
        raw(EscPos.ALIGN_LEFT)
    }

    fun feed(lines: Int): TicketBuffer = apply { out.write(EscPos.feed(lines)) }

    fun toByteArray(): ByteArray = out.toByteArray()

    private companion object {
        const val FULL_LINE_COLUMNS = EscPos.LINE_WIDTH
        const val COLUMNS_TEXT_WIDTH = FULL_LINE_COLUMNS - 1
    }
}
