/*
 * Lazily starts one LicenseServer on a free port and sets sytatro.api.url to its loopback address,
 * so the first read of url does both and later reads reuse them.
 */
package com.sytatro.pos

import licenseserver.LicenseServer

/** Starts stubs/licenseserver once (port 0: a free one) and points the app's API setting at it. */
object LicenseStandIn {
    val url: String by lazy {
        val server = LicenseServer.start(0)
        "http://127.0.0.1:${server.address.port}/".also { System.setProperty("sytatro.api.url", it) }
    }
}
