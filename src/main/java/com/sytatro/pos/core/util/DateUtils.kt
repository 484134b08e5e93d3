/*
 * Converts between LocalDate, epoch milliseconds and display strings, using the system default
 * zone unless another zone is passed; the two formatters are shared because DateTimeFormatter is
 * immutable and thread-safe.
 */
package com.sytatro.pos.core.util

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object DateUtils {
    private val dateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
    private val dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

    /** Intervalo [inicio, fin) en epoch-millis que cubre el día [date] completo. */
    fun dayRangeMillis(date: LocalDate, zone: ZoneId = ZoneId.systemDefault()): Pair<Long, Long> {
        val start = date.atStartOfDay(zone).toInstant().toEpochMilli()
        // The end is the next day's start rather than start plus 24 hours, so days shortened or
        // lengthened by daylight-saving shifts still get their exact bounds.
        val end = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        return start to end
    }

    fun formatDateTime(epochMillis: Long, zone: ZoneId = ZoneId.systemDefault()): String =
        Instant.ofEpochMilli(epochMillis).atZone(zone).format(dateTimeFormatter)

    fun formatDate(date: LocalDate): String = date.format(dateFormatter)
}
