package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ответ с информацией о версии приложения. */
@Serializable
data class AppVersionResponseDto(
    val version: String = "",
    val notes: List<String> = emptyList(),
    @SerialName("download_url") val downloadUrl: String = "",
    @SerialName("telegram_url") val telegramUrl: String = "",
)
