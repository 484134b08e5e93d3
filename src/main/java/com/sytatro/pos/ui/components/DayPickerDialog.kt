/*
 * Day navigation for the daily screens. DayStepper shows the current day between previous and next
 * arrows, and its middle button lets the caller open DayPickerDialog, which returns a chosen day
 * no later than today. Both work in whole LocalDate days, and the dialog converts to and from the
 * picker's millisecond values at UTC midnight.
 */
package com.sytatro.pos.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytatro.pos.core.util.DateUtils
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Selector de un día, hasta hoy; Aceptar entrega el día elegido. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DayPickerDialog(
    date: LocalDate,
    onDateSelected: (LocalDate) -> Unit,
    onDismiss: () -> Unit
) {
    // Read on every composition; remember(today) below rebuilds the selectable-date rules once the
    // device's day changes.
    val today = LocalDate.now()
    // The picker stores dates as UTC-midnight millis, so the date is converted at UTC midnight and
    // read back in UTC below. A round trip then returns the same LocalDate in any device zone.
    // Using the system zone at UTC−6 would yield 06:00 UTC, which the picker may treat as a
    // different day.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        selectableDates = remember(today) {
            object : SelectableDates {
                /**
                 * The millisecond value is turned back into a UTC date, matching how the initial
                 * selection was encoded, and only days after today are refused.
                 */
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    !Instant.ofEpochMilli(utcTimeMillis).atZone(ZoneOffset.UTC).toLocalDate().isAfter(today)

                /**
                 * Years after the current one are hidden from the year list.
                 */
                override fun isSelectableYear(year: Int): Boolean = year <= today.year
            }
        }
    )
    // Aceptar with no selection just closes. With a selection it reports the day first and then
    // calls onDismiss, so callers get both callbacks.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { millis ->
                    onDateSelected(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate())
                }
                onDismiss()
            }) { Text("Aceptar") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        }
    ) {
        // The picker shows the state above and edits its selection; nothing is reported until
        // Aceptar is tapped.
        DatePicker(state = state)
    }
}

/** Día anterior, el día (que abre el selector) y día siguiente; no pasa de hoy. */
@Composable
fun DayStepper(
    date: LocalDate,
    onPreviousDay: () -> Unit,
    onPickDay: () -> Unit,
    onNextDay: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The previous-day arrow is always enabled; any lower limit is left to the caller.
        IconButton(onClick = onPreviousDay) {
            Icon(Icons.Default.ChevronLeft, contentDescription = "Día anterior")
        }
        // Tapping the date only calls onPickDay; the caller decides whether to show the dialog.
        TextButton(onClick = onPickDay) {
            Text(DateUtils.formatDate(date), style = MaterialTheme.typography.titleMedium)
        }
        // The view models stop at today; the button shows it.
        IconButton(onClick = onNextDay, enabled = date.isBefore(LocalDate.now())) {
            Icon(Icons.Default.ChevronRight, contentDescription = "Día siguiente")
        }
    }
}
