/*
 * Contract for reading and writing license state and reporting encryption.
 */
package com.sytatro.pos.data.local

import com.sytatro.pos.domain.model.LicenseState

interface LicenseStateStore {
    val isSecure: Boolean
    fun read(): LicenseState
    fun write(state: LicenseState)
}
