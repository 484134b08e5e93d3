/*
 * Hashes the device's Android ID together with Build hardware fields into a hex SHA-256 string, so
 * repeated calls on one device yield the same value.
 */
package com.sytatro.pos.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

/** Genera un fingerprint sintético estable para identificar el dispositivo donde corre el POS. */
object DeviceFingerprint {

    @SuppressLint("HardwareIds")
    fun generate(context: Context): String {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: ""
        val raw = listOf(androidId, Build.MANUFACTURER, Build.MODEL, Build.BOARD, Build.HARDWARE)
            .joinToString("|")
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters; %02x
        // keeps leading zeros, so byte 5 prints "05".
        return digest.joinToString("") { "%02x".format(it) }
    }
}
