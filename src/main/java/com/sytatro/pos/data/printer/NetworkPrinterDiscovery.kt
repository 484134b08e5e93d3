package com.sytatro.pos.data.printer

import com.sytatro.pos.domain.model.DEFAULT_PRINTER_PORT
import com.sytatro.pos.domain.model.NetworkPrinterDevice
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.Collections

/**
 * Autodescubrimiento de impresoras de red: escanea el /24 local buscando el puerto 9100.
 * Sondeos en paralelo con tope de concurrencia (128 en vuelo), timeout corto y piscina propia
 * (`IO.limitedParallelism`).
 *
 * Red /24 asumida: interfaces con prefijos menores (/16 corporativos…) se ignoran.
 */
class NetworkPrinterDiscovery {

    /** Sondea la LAN y devuelve las impresoras ESC/POS que respondieron. */
    suspend fun discover(port: Int = DEFAULT_PRINTER_PORT): List<NetworkPrinterDevice> = coroutineScope {
        val candidates = candidateAddresses()
        if (candidates.isEmpty()) return@coroutineScope emptyList()

        // Both caps are 128: the dispatcher bounds threads, the semaphore bounds open connects.
        // With 253 candidates and a 400 ms timeout, a silent network ends in about two waves,
        // roughly 0.8 s.
        val probeDispatcher = Dispatchers.IO.limitedParallelism(MAX_PARALLEL_PROBES)
        val gate = Semaphore(MAX_PARALLEL_PROBES)
        candidates
            .map { ip ->
                async(probeDispatcher) {
                    gate.withPermit {
                        if (isPortOpen(ip, port, probeDispatcher)) {
                            NetworkPrinterDevice(name = "Impresora en $ip", host = ip, port = port)
                        } else {
                            null
                        }
                    }
                }
            }
            .awaitAll()
            .filterNotNull()
    }

    /** /24 local (excluida la propia IP) como strings "x.x.x.y"; vacío si no hay IPv4 local utilizable. */
    private fun candidateAddresses(): List<String> {
        val localIp = localIpv4() ?: return emptyList()
        val prefix = localIp.substringBeforeLast('.')
        val ownHost = localIp.substringAfterLast('.').toIntOrNull() ?: return emptyList()
        return (1..254).filter { it != ownHost }.map { "$prefix.$it" }
    }

    /** Primera IPv4 site-local de una interfaz activa con prefijo de al menos /24 (si no, no hay red asumible). */
    private fun localIpv4(): String? = runCatching {
        // Any failure while listing interfaces gives null, so discovery returns an empty list
        // rather than throwing.
        Collections.list(NetworkInterface.getNetworkInterfaces())
            .filter { it.isUp && !it.isLoopback && !it.isVirtual }
            .flatMap { it.interfaceAddresses }
            .firstNotNullOfOrNull { address ->
                val inet = address.address
                // Prefixes of 24 or more pass; the scan still covers the whole .1 to .254 range.
                val isSlash24 = address.networkPrefixLength >= MIN_PREFIX_LENGTH
                if (inet is Inet4Address && inet.isSiteLocalAddress && isSlash24) {
                    inet.hostAddress
                } else {
                    null
                }
            }
    }.getOrNull()

    private suspend fun isPortOpen(ip: String, port: Int, dispatcher: CoroutineDispatcher): Boolean =
        withContext(dispatcher) {
            // Refused, timed-out or unroutable connects all count as closed; nothing is sent and
            // the socket closes at once.
            runCatching {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(ip, port), PROBE_TIMEOUT_MILLIS)
                }
            }.isSuccess
        }

    private companion object {
        const val MAX_PARALLEL_PROBES = 128
        const val PROBE_TIMEOUT_MILLIS = 400
        const val MIN_PREFIX_LENGTH = 24
    }
}
