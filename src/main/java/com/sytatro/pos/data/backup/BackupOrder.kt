/*
 * Holds one order as a serializable backup record with plain fields, amounts as Double and status
 * as text.
 */
package com.sytatro.pos.data.backup

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding, so a missing paymentMethod becomes "CASH" and
 * amountPaid becomes 0.0.
 */
@Serializable
data class BackupOrder(
    val id: Long,
    val dateTime: Long,
    val subtotal: Double,
    val total: Double,
    val status: String,
    val cashierName: String = "",
    val paymentMethod: String = "CASH",
    val amountPaid: Double = 0.0,
    val buyerName: String = "",
    val buyerId: String = "",
    val bankReference: String = ""
)
