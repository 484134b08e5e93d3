package com.sytatro.pos.data.local.dao

/** A sales total at a point in time. */
data class SalesPointRow(val dateTime: Long, val total: Double)
