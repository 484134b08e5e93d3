package com.sytatro.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A notice held locally; [readAt] is null until the notice has been read.
 */
@Entity(tableName = "notices")
data class NoticeEntity(
    @PrimaryKey val id: Long,
    val title: String,
    val body: String,
    val category: String,
    val version: String?,
    val publishedAt: Long,
    val readAt: Long?,
)
