package com.sytatro.pos.data.printer

/**
 * Constructor mínimo de bytes ESC/POS para impresoras térmicas.
 *
 * Se usa la página de códigos CP437, que tiene acentos y caracteres latinos para
 * español (á é í ó ú ñ, ¿, ¡).
 */
object EscPos {

    /** Caracteres por línea. */
    const val LINE_WIDTH = 32

    private const val ESC: Byte = 0x1B
    private const val GS: Byte = 0x1D
    /**
     * Public so callers can end lines; encode never emits it.
     */
    const val LF: Byte = 0x0A

    /** ESC @ — inicializa / resetea la impresora (estado por defecto). */
    val INIT = byteArrayOf(ESC, 0x40)

    /** ESC t 0 — selecciona la página de códigos CP437 (acentos Latinos). */
    val CODE_PAGE_437 = byteArrayOf(ESC, 0x74, 0x00)

    /** ESC a n — 0 izquierda, 1 centro, 2 derecha. */
    val ALIGN_LEFT = byteArrayOf(ESC, 0x61, 0x00)
    val ALIGN_CENTER = byteArrayOf(ESC, 0x61, 0x01)
    val ALIGN_RIGHT = byteArrayOf(ESC, 0x61, 0x02)

    /** ESC E n — negrita encendida / apagada. */
    val BOLD_ON = byteArrayOf(ESC, 0x45, 0x01)
    val BOLD_OFF = byteArrayOf(ESC, 0x45, 0x00)

    /** GS ! n — tamaño de fuente: 0x00 normal, 0x11 doble ancho + doble alto. */
    val SIZE_NORMAL = byteArrayOf(GS, 0x21, 0x00)
    /**
     * Double width halves capacity: a LINE_WIDTH of 32 holds 16 characters at this size.
     */
    val SIZE_DOUBLE = byteArrayOf(GS, 0x21, 0x11)

    /** GS V 1 — corte parcial de papel. */
    val CUT = byteArrayOf(GS, 0x56, 0x01)

    /** n saltos de línea (alimenta papel antes del corte). */
    fun feed(lines: Int): ByteArray = ByteArray(lines) { LF }

    /**
     * Convierte un String Kotlin a bytes CP437, un byte por carácter. El ASCII
     * imprimible va tal cual; el resto se busca en [CP437_EXTRAS] y, si no está,
     * se reemplaza por '?'.
     */
    fun encode(text: String): ByteArray {
        // One byte per UTF-16 char, so the output length always equals text.length. A character
        // outside the BMP is two chars and becomes two '?'.
        val out = ByteArray(text.length)
        for (i in text.indices) {
            val c = text[i]
            out[i] = when {
                // Control characters, including '\n' and '\t', are not in the map and print as
                // '?'. Line breaks must be sent as LF bytes, not inside the text.
                c.code < 0x20 || c.code >= 0x7F -> CP437_EXTRAS[c] ?: 0x3F.toByte() // '?'
                else -> c.code.toByte()
            }
        }
        return out
    }

    /** Mapa de caracteres fuera del ASCII imprimible → byte CP437. */
    private val CP437_EXTRAS = mapOf(
        'ç' to 0x87.toByte(),
        'ü' to 0x81.toByte(),
        'é' to 0x82.toByte(),
        'â' to 0x83.toByte(),
        'ä' to 0x84.toByte(),
        'à' to 0x85.toByte(),
        'ê' to 0x88.toByte(),
        'ë' to 0x89.toByte(),
        'è' to 0x8A.toByte(),
        'ï' to 0x8B.toByte(),
        'î' to 0x8C.toByte(),
        'ì' to 0x8D.toByte(),
        'Ä' to 0x8E.toByte(),
        'Å' to 0x8F.toByte(),
        'É' to 0x90.toByte(),
        'ô' to 0x93.toByte(),
        'ö' to 0x94.toByte(),
        'ò' to 0x95.toByte(),
        'û' to 0x96.toByte(),
        'ù' to 0x97.toByte(),
        'Ö' to 0x99.toByte(),
        'Ü' to 0x9A.toByte(),
        'á' to 0xA0.toByte(),
        'í' to 0xA1.toByte(),
        'ó' to 0xA2.toByte(),
        'ú' to 0xA3.toByte(),
        'ñ' to 0xA4.toByte(),
        'Ñ' to 0xA5.toByte(),
        '¿' to 0xA8.toByte(),
        '¡' to 0xAD.toByte(),
        '°' to 0xF8.toByte(),
        '·' to 0xFA.toByte(),
        'Á' to 0x41.toByte(),   // mayúsculas con tilde: se pliegan a la letra base
        'Í' to 0x49.toByte(),
        'Ó' to 0x4F.toByte(),
        'Ú' to 0x55.toByte(),
        '–' to '-'.code.toByte(),
        '—' to '-'.code.toByte(),
        '“' to '"'.code.toByte(),
        '”' to '"'.code.toByte(),
        '‘' to '\''.code.toByte(),
        '’' to '\''.code.toByte(),
        '…' to '.'.code.toByte(),
    )
}
