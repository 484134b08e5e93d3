/*
 * Serializable root of a backup: version metadata plus product, order, order item and expense
 * lists, where every default lets decoding fill in missing keys.
 */
package com.sytatro.pos.data.backup

import kotlinx.serialization.Serializable

/**
 * Root backup file model.
 */
@Serializable
data class BackupFile(
    val formatVersion: Int = 4,
    val appVersion: String = "",
    val databaseVersion: Int = 0,
    val createdAt: Long = 0L,
    val products: List<BackupProduct> = emptyList(),
    val orders: List<BackupOrder> = emptyList(),
    val orderItems: List<BackupOrderItem> = emptyList(),
    val expenses: List<BackupExpense> = emptyList()
) {
    companion object {
        /**
         * Equals the formatVersion default only because both repeat the literal 4; changing one
         * leaves the other unchanged.
         */
        const val CURRENT_FORMAT_VERSION = 4
    }
}
