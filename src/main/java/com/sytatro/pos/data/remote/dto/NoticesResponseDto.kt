/*
 * Wraps a response's notices array, and a missing key decodes as an empty list.
 */
package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NoticesResponseDto(
    val notices: List<NoticeDto> = emptyList()
)
