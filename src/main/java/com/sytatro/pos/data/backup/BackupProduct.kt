/*
 * Serializable backup record of a product; missing deletedAt and cost decode as null.
 */
package com.sytatro.pos.data.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupProduct(
    val id: Long,
    val code: String,
    val name: String,
    val price: Double,
    val stock: Double,
    val deletedAt: Long? = null,
    val cost: Double? = null,
)
