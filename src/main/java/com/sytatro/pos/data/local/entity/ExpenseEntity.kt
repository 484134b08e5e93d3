package com.sytatro.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An operating expense (rent, wage, utilities …).
 */
@Entity(tableName = "expenses")
data class ExpenseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val date: String,
    val category: String,
    val amount: Double,
    val description: String = "",
)
