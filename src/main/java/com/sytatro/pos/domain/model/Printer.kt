package com.sytatro.pos.domain.model

/** Puerto por defecto para impresoras de red. */
const val DEFAULT_PRINTER_PORT = 9100
