/*
 * Stores a LicenseState as key/value pairs in encrypted shared preferences, or in a plain private
 * preferences file when the encrypted one can't be created. The lazy storage pair holds the
 * preferences and a flag saying whether they are encrypted. Both prefs and isSecure read that
 * pair, so the first access of either one fixes the backend for the store's lifetime. read turns
 * stored strings back into enums and turns any failure into NotActivated. write refuses temporal
 * licenses on the unencrypted backend and saves them synchronously.
 */
package com.sytatro.pos.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.sytatro.pos.domain.model.LicensePlan
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus
import com.sytatro.pos.domain.model.LicenseTimeAnchor

class LicenseSecureStore(context: Context) : LicenseStateStore {

    /**
     * runCatching catches any exception from building the master key or opening the encrypted
     * file. The Boolean is true only when the encrypted path succeeded.
     */
    private val storage by lazy {
        runCatching {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            EncryptedSharedPreferences.create(
                context,
                PREFS_FILE_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            ) to true
        }.getOrElse {
            // Si el almacenamiento cifrado no está disponible se usa un archivo sin cifrar.
            context.getSharedPreferences(FALLBACK_PREFS_FILE_NAME, Context.MODE_PRIVATE) to false
        }
    }
    private val prefs: SharedPreferences get() = storage.first

    override val isSecure: Boolean get() = storage.second

    /**
     * Any exception while reading, such as a decryption error or a key stored with another type,
     * yields NotActivated instead of propagating.
     */
    override fun read(): LicenseState = runCatching { readStoredState() }
        .getOrDefault(LicenseState.NotActivated)

    private fun readStoredState(): LicenseState {
        // A missing status key means nothing has been written yet, so the other keys are not read.
        val statusName = prefs.getString(KEY_STATUS, null)
            ?: return LicenseState.NotActivated
        // A status name that is not a LicenseStatus constant falls back to NOT_ACTIVATED.
        val dbStatus = runCatching { LicenseStatus.valueOf(statusName) }
            .getOrDefault(LicenseStatus.NOT_ACTIVATED)
        // Un plan guardado que no se reconoce deja la licencia pendiente de validación.
        val storedPlanName = prefs.getString(KEY_PLAN, null)
        val parsedPlan = storedPlanName?.let { runCatching { LicensePlan.valueOf(it) }.getOrNull() }
        // Example: a stored plan of "X" that LicensePlan doesn't know gives VALIDATION_REQUIRED
        // whatever the stored status is. A missing plan key keeps dbStatus and defaults the plan
        // to PERPETUAL.
        val status = if (storedPlanName != null && parsedPlan == null) {
            LicenseStatus.VALIDATION_REQUIRED
        } else {
            dbStatus
        }
        // A stored value of zero or less for a timestamp reads back as null, matching write, which
        // removes these keys for null.
        return LicenseState(
            status = status,
            licenseKey = prefs.getString(KEY_LICENSE_KEY, null),
            customerName = prefs.getString(KEY_CUSTOMER_NAME, null),
            token = prefs.getString(KEY_TOKEN, null),
            lastValidatedAt = prefs.getLong(KEY_LAST_VALIDATED_AT, 0L).takeIf { it > 0L },
            referralCode = prefs.getString(KEY_REFERRAL_CODE, null),
            plan = parsedPlan ?: LicensePlan.PERPETUAL,
            expiresAtMillis = prefs.getLong(KEY_EXPIRES_AT, 0L).takeIf { it > 0L },
            verificationKey = prefs.getString(KEY_VERIFICATION_KEY, null),
            // El ancla de tiempo solo se restaura si están guardadas todas sus claves.
            timeAnchor = if (TIMING_KEYS.all { prefs.contains(it) }) {
                // The fallback defaults here are never used, because this branch only runs when
                // all four keys exist.
                LicenseTimeAnchor(
                    serverMillis = prefs.getLong(KEY_ANCHOR_SERVER_MILLIS, 0L),
                    elapsedMillis = prefs.getLong(KEY_ANCHOR_ELAPSED_MILLIS, 0L),
                    wallMillis = prefs.getLong(KEY_ANCHOR_WALL_MILLIS, 0L),
                    bootCount = prefs.getInt(KEY_ANCHOR_BOOT_COUNT, -1)
                )
            } else {
                null
            }
        )
    }

    override fun write(state: LicenseState) {
        // The check runs before any edit, so a rejected temporal license leaves the stored values
        // unchanged.
        if (state.isTemporal && !isSecure) {
            throw IllegalStateException("No se puede guardar una licencia temporal sin cifrado.")
        }

        // SharedPreferences treats putString with a null value as a removal, so null fields clear
        // any earlier value.
        val editor = prefs.edit()
            .putString(KEY_STATUS, state.status.name)
            .putString(KEY_LICENSE_KEY, state.licenseKey)
            .putString(KEY_CUSTOMER_NAME, state.customerName)
            .putString(KEY_TOKEN, state.token)
            .putString(KEY_REFERRAL_CODE, state.referralCode)
            .putString(KEY_PLAN, state.plan.name)
            .putString(KEY_VERIFICATION_KEY, state.verificationKey)

        if (state.expiresAtMillis == null) {
            editor.remove(KEY_EXPIRES_AT)
        } else {
            editor.putLong(KEY_EXPIRES_AT, state.expiresAtMillis)
        }

        val anchor = state.timeAnchor
        if (anchor != null) {
            editor.putLong(KEY_ANCHOR_SERVER_MILLIS, anchor.serverMillis)
                .putLong(KEY_ANCHOR_ELAPSED_MILLIS, anchor.elapsedMillis)
                .putLong(KEY_ANCHOR_WALL_MILLIS, anchor.wallMillis)
                .putInt(KEY_ANCHOR_BOOT_COUNT, anchor.bootCount)
        } else {
            // Removing all four timing keys keeps the all-or-nothing rule that read relies on.
            TIMING_KEYS.forEach { editor.remove(it) }
        }

        if (state.lastValidatedAt != null) {
            editor.putLong(KEY_LAST_VALIDATED_AT, state.lastValidatedAt)
        } else {
            editor.remove(KEY_LAST_VALIDATED_AT)
        }

        // commit blocks and reports success, so a failed save of a temporal license surfaces as an
        // exception. apply writes in the background and drops failures.
        if (state.isTemporal) {
            if (!editor.commit()) throw IllegalStateException("No se pudo guardar la autorización de licencia.")
        } else {
            editor.apply()
        }
    }

    /**
     * The secure and fallback files are separate, so values written to one are not visible through
     * the other.
     */
    private companion object {
        const val PREFS_FILE_NAME = "sytatro_license_secure_prefs"
        const val FALLBACK_PREFS_FILE_NAME = "sytatro_license_prefs_fallback"
        const val KEY_STATUS = "status"
        const val KEY_LICENSE_KEY = "license_key"
        const val KEY_CUSTOMER_NAME = "customer_name"
        const val KEY_TOKEN = "token"
        const val KEY_LAST_VALIDATED_AT = "last_validated_at"
        const val KEY_REFERRAL_CODE = "referral_code"
        const val KEY_PLAN = "plan"
        const val KEY_EXPIRES_AT = "expires_at"
        const val KEY_VERIFICATION_KEY = "verification_key"
        const val KEY_ANCHOR_SERVER_MILLIS = "server_millis"
        const val KEY_ANCHOR_ELAPSED_MILLIS = "elapsed_millis"
        const val KEY_ANCHOR_WALL_MILLIS = "wall_millis"
        const val KEY_ANCHOR_BOOT_COUNT = "boot_count"
        /**
         * Used both to check that an anchor is complete and to remove it, so any new anchor key
         * must be added here.
         */
        val TIMING_KEYS = listOf(
            KEY_ANCHOR_SERVER_MILLIS, KEY_ANCHOR_ELAPSED_MILLIS,
            KEY_ANCHOR_WALL_MILLIS, KEY_ANCHOR_BOOT_COUNT
        )
    }
}
