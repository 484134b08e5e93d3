/*
 * Immutable snapshot of the backup screen: busy flag, last backup time, overdue warning, a
 * previewed file awaiting restore, and the newest created copy.
 */
package com.sytatro.pos.ui.backup

import android.net.Uri
import com.sytatro.pos.data.backup.BackupFile
import com.sytatro.pos.data.backup.BackupSummary

data class BackupUiState(
    val isWorking: Boolean = false,
    val lastBackupAt: Long? = null,
    val isOverdue: Boolean = true,
    val pendingRestore: BackupFile? = null,
    val lastCreated: BackupSummary? = null,
    val lastCreatedUri: Uri? = null
)
