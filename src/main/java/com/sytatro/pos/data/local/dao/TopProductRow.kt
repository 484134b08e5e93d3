package com.sytatro.pos.data.local.dao

/** Quantity sold per product. */
data class TopProductRow(val productId: Long, val quantitySold: Double)
