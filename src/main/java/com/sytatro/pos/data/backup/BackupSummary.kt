/*
 * Describes one backup file by name, record counts and creation time; expenses defaults to zero.
 */
package com.sytatro.pos.data.backup

data class BackupSummary(
    val fileName: String,
    val products: Int,
    val orders: Int,
    val createdAt: Long,
    val expenses: Int = 0,
)
