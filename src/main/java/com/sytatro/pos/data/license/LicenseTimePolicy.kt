/*
 * Decides a temporal license's effective status by projecting the anchored server time forward
 * with the monotonic clock instead of trusting the wall clock. Other statuses and non-temporal
 * licenses pass through unchanged. Missing data, another boot, a clock that went backwards,
 * overflow or wall drift all force revalidation.
 */
package com.sytatro.pos.data.license

import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus

object LicenseTimePolicy {
    fun evaluate(state: LicenseState, now: LicenseClockSnapshot): LicenseStatus {
        if (state.status !in setOf(LicenseStatus.ACTIVE, LicenseStatus.EXPIRED, LicenseStatus.VALIDATION_REQUIRED) || !state.isTemporal) {
            return state.status
        }
        val expiry = state.expiresAtMillis ?: return LicenseStatus.VALIDATION_REQUIRED
        val anchor = state.timeAnchor ?: return LicenseStatus.VALIDATION_REQUIRED
        // The monotonic clock is only comparable within the same boot session.
        if (now.bootCount < 0 || anchor.bootCount != now.bootCount || now.elapsedMillis < anchor.elapsedMillis) {
            return LicenseStatus.VALIDATION_REQUIRED
        }
        val elapsed = now.elapsedMillis - anchor.elapsedMillis
        // Example: anchor serverMillis 1,000,000 plus 5,000 ms elapsed gives trustedNow 1,005,000;
        // an overflow returns VALIDATION_REQUIRED.
        val trustedNow = runCatching { Math.addExact(anchor.serverMillis, elapsed) }.getOrElse { return LicenseStatus.VALIDATION_REQUIRED }
        // Expiry is tested before drift, so an expired license stays EXPIRED even on a drifting
        // clock, and a stored EXPIRED never becomes ACTIVE.
        if (trustedNow >= expiry || state.status == LicenseStatus.EXPIRED) return LicenseStatus.EXPIRED
        val wallElapsed = now.wallMillis - anchor.wallMillis
        // A wall clock drifting from the monotonic clock by more than two minutes suggests tampering.
        if (kotlin.math.abs(wallElapsed.toDouble() - elapsed) > 2 * 60_000.0) return LicenseStatus.VALIDATION_REQUIRED
        // A stored VALIDATION_REQUIRED is kept even when every check passes.
        return if (state.status == LicenseStatus.VALIDATION_REQUIRED) state.status else LicenseStatus.ACTIVE
    }
}
