/*
 * One expense entry as written to and read from a backup.
 */
package com.sytatro.pos.data.backup

import kotlinx.serialization.Serializable

/**
 * A missing description field still decodes, taking its empty default.
 */
@Serializable
data class BackupExpense(
    val id: Long,
    val date: String,
    val category: String,
    val amount: Double,
    val description: String = ""
)
