// Stand-in for a network ESC/POS ticket printer (raw TCP, as on port 9100), for tests and local
// runs only. It listens on 127.0.0.1, takes the bytes each connection sends until it closes, and
// appends them to a file. It prints nothing and answers nothing.
package stubs.printer

import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Listens on 127.0.0.1:[port] (0 = a free port) and keeps every job received in [file]. */
class TicketPrinterStandIn(val file: File, port: Int = 0) : Closeable {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val jobs = LinkedBlockingQueue<ByteArray>()
    val port: Int get() = server.localPort

    private val acceptor = thread(isDaemon = true, name = "ticket-printer-stand-in") {
        while (true) {
            val socket = runCatching { server.accept() }.getOrNull() ?: break
            val bytes = socket.use { it.getInputStream().readBytes() }
            file.appendBytes(bytes)
            jobs.put(bytes)
        }
    }

    /** The bytes of the next job received, or null after [timeoutMillis]. */
    fun nextJob(timeoutMillis: Long = 5_000): ByteArray? = jobs.poll(timeoutMillis, TimeUnit.MILLISECONDS)

    override fun close() = server.close()
}

/** Arguments: [port, default 9100] [file, default tickets.bin]. Runs until stopped. */
fun main(args: Array<String>) {
    val standIn = TicketPrinterStandIn(File(args.getOrElse(1) { "tickets.bin" }), args.getOrElse(0) { "9100" }.toInt())
    println("Ticket printer stand-in on 127.0.0.1:${standIn.port}, writing to ${standIn.file.absolutePath}")
    while (true) println("job of ${standIn.nextJob(Long.MAX_VALUE)?.size} bytes")
}
