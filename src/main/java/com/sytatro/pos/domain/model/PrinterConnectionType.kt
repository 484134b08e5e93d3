/*
 * Selects which PrinterConfig fields hasPrinter checks: the device address, or the host and port.
 */
package com.sytatro.pos.domain.model

enum class PrinterConnectionType { BLUETOOTH, WIFI }
