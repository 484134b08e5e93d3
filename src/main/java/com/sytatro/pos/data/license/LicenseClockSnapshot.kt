/*
 * Bundles wall time, monotonic elapsed time and boot count taken together.
 */
package com.sytatro.pos.data.license

data class LicenseClockSnapshot(
    val wallMillis: Long,
    val elapsedMillis: Long,
    val bootCount: Int,
)
