package com.sytatro.pos.domain.model

/**
 * Basic representation of a network printer: name, host and port.
 */
data class NetworkPrinterDevice(
    val name: String,
    val host: String,
    val port: Int,
)
