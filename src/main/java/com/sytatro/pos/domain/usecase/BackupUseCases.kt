package com.sytatro.pos.domain.usecase

import android.content.SharedPreferences
import android.net.Uri
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.data.backup.BackupFile
import com.sytatro.pos.data.backup.BackupManager
import com.sytatro.pos.data.backup.BackupSummary
import java.util.concurrent.TimeUnit

/**
 * Copia de seguridad y restauración de datos.
 *
 * Además de ofrecer la exportación e importación, lleva la cuenta de cuándo fue la
 * última copia, para saber cuándo ya van muchos días sin respaldar.
 */
class BackupUseCases(
    private val backupManager: BackupManager,
    private val preferences: SharedPreferences,
) {
    /**
     * Crea una copia completa y anota la fecha si sale bien. Devuelve el resumen
     * para mostrarle al usuario qué contiene.
     */
    suspend fun createBackup(): AppResult<Pair<Uri, BackupSummary>> {
        return try {
            val created = backupManager.createBackup()
            // The timestamp is written only after createBackup returns, so a failed backup never
            // resets the overdue clock.
            preferences.edit().putLong(KEY_LAST_BACKUP_AT, System.currentTimeMillis()).apply()
            AppResult.Success(created)
        } catch (e: Exception) {
            // An exception without a message falls back to a fixed, user-facing text.
            AppResult.Error(e.message ?: "No se pudo crear la copia de seguridad.")
        }
    }

    /**
     * Lee el archivo sin tocar la base de datos, para que el usuario vea su
     * contenido y confirme.
     */
    suspend fun previewBackup(uri: Uri): AppResult<BackupFile> {
        return try {
            AppResult.Success(backupManager.readBackup(uri))
        } catch (e: Exception) {
            AppResult.Error(e.message ?: "No se pudo leer el archivo.")
        }
    }

    /** Importa una copia; lo resuelve el administrador de respaldos. */
    suspend fun restoreBackup(backup: BackupFile): AppResult<BackupSummary> {
        return try {
            AppResult.Success(backupManager.restoreBackup(backup))
        } catch (e: Exception) {
            AppResult.Error(e.message ?: "No se pudo restaurar la copia.")
        }
    }

    /** Fecha de la última copia local, o null si nunca se ha hecho una. */
    fun lastBackupAt(): Long? {
        // A missing key reads as 0, so any non-positive stored value means no backup has ever been
        // made.
        val stored = preferences.getLong(KEY_LAST_BACKUP_AT, 0L)
        return if (stored > 0L) stored else null
    }

    /**
     * Si ya van muchos días sin respaldar y conviene recordarle al usuario.
     * Si nunca ha hecho una copia también cuenta.
     */
    fun backupIsOverdue(): Boolean {
        val last = lastBackupAt() ?: return true
        // Example: a backup 8 days ago exceeds 604,800,000 ms (7 days), so it is overdue; exactly
        // 7 days is not.
        return System.currentTimeMillis() - last > TimeUnit.DAYS.toMillis(OVERDUE_DAYS)
    }

    private companion object {
        /**
         * Renaming this key loses the stored date, which makes every user look overdue.
         */
        const val KEY_LAST_BACKUP_AT = "last_backup_at"

        const val OVERDUE_DAYS = 7L
    }
}
