/*
 * Pairs a printer device's display name with its address.
 */
package com.sytatro.pos.domain.model

data class PrinterDevice(val name: String, val address: String)
