/*
 * Holds one notice decoded with kotlinx.serialization, where defaults fill any absent JSON keys.
 */
package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the JSON has no category, it falls back to "aviso", and version and publishedAt become null.
 */
@Serializable
data class NoticeDto(
    val id: Long = 0,
    val title: String = "",
    val body: String = "",
    val category: String = "aviso",
    val version: String? = null,
    @SerialName("published_at") val publishedAt: String? = null
)
