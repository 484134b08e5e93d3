/*
 * Holds a verified license's plan, expiry and issue times in milliseconds.
 */
package com.sytatro.pos.data.license

import com.sytatro.pos.domain.model.LicensePlan

data class SignedLicense(val plan: LicensePlan, val expiresAtMillis: Long, val issuedAtMillis: Long)
