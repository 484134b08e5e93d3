package com.sytatro.pos.data.printer

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/** Envía el ticket por TCP a la impresora de red (RAW al puerto típico 9100). */
class NetworkTicketPrinter {

    /** Envía [bytes] al puerto ESC/POS de [host] (blocking; llamar desde Dispatchers.IO). */
    @Throws(IOException::class)
    fun print(host: String, port: Int, bytes: ByteArray) {
        // Stray whitespace around the stored host would make address resolution fail.
        val cleanHost = host.trim()
        Socket().use { socket ->
            socket.soTimeout = READ_TIMEOUT_MILLIS
            // Connect waits up to 5 s; any IOException reaches the caller after use has closed the
            // socket.
            socket.connect(InetSocketAddress(cleanHost, port), CONNECT_TIMEOUT_MILLIS)
            val out = socket.getOutputStream()
            // Por trozos de CHUNK_SIZE bytes, con flush tras cada uno.
            bytes.toList().chunked(CHUNK_SIZE).forEach { chunk ->
                out.write(chunk.toByteArray())
                out.flush()
            }
        }
    }

    private companion object {
        const val CHUNK_SIZE = 1024
        const val CONNECT_TIMEOUT_MILLIS = 5_000
        const val READ_TIMEOUT_MILLIS = 5_000
    }
}
