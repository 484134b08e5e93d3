/*
 * Builds a range summary of completed orders from millisecond bounds that cover the whole first
 * and last local days, all order queries sharing those bounds while expenses are queried by ISO
 * date strings. It adds up totals, a sales series, the top three items by revenue, the cost of
 * sales and expenses.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.core.util.Importes
import com.sytatro.pos.data.mapper.toDomain
import com.sytatro.pos.domain.model.PuntoVentas
import com.sytatro.pos.domain.model.RangoResumen
import com.sytatro.pos.domain.model.ResumenInicio
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale

/**
 * Construye [ResumenInicio] para el rango dado con los pedidos completados, en la zona
 * horaria local.
 *
 * Si el rango es de un solo día la serie es por hora del día (una barra por hora, las
 * horas vacías a cero); si no, es por día, con días vacíos a cero.
 */
internal suspend fun OrderRepositoryImpl.loadResumenInicio(
    rango: RangoResumen,
    hoy: LocalDate,
): ResumenInicio {
    val (desde, hasta) = rango.dias(hoy)
    val inicio = DateUtils.dayRangeMillis(desde).first
    val fin = DateUtils.dayRangeMillis(hasta).second

    val puntos = orderDao.getSalesPoints(inicio, fin, "COMPLETED")
    val zona = ZoneId.systemDefault()

    val serie: List<PuntoVentas> = if (desde == hasta) {
        // One slot per local hour, so an order at 14:35 adds to index 14 and is labelled "14:00".
        val porHora = DoubleArray(24)
        puntos.forEach { punto ->
            porHora[Instant.ofEpochMilli(punto.dateTime).atZone(zona).hour] += punto.total
        }
        porHora.mapIndexed { hora, total -> PuntoVentas("%02d:00".format(hora), total) }
    } else {
        // Every day of the range is pre-filled with zero, in order, so days without sales still
        // get a bar and the insertion order keeps the series chronological.
        val porDia = LinkedHashMap<LocalDate, Double>()
        var dia = desde
        while (!dia.isAfter(hasta)) {
            porDia[dia] = 0.0
            dia = dia.plusDays(1)
        }
        puntos.forEach { punto ->
            val fecha = Instant.ofEpochMilli(punto.dateTime).atZone(zona).toLocalDate()
            // A date that was not pre-filled gets a new entry, which then lands after the range's
            // own days.
            porDia[fecha] = (porDia[fecha] ?: 0.0) + punto.total
        }
        // Labels are short weekday names cut to three letters, so ranges longer than a week repeat
        // labels.
        porDia.map { (fecha, total) ->
            val etiqueta = fecha.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())
                .take(3)
                .replaceFirstChar { it.uppercase() }
            PuntoVentas(etiqueta, total)
        }
    }

    val items = orderItemDao.getSalesSummary(inicio, fin, "COMPLETED").map { it.toDomain() }
    val lineasSinCosto = items.sumOf { it.missingCostLines }

    val gastos = database.expenseDao().getByRange(desde.toString(), hasta.toString())

    return ResumenInicio(
        rango = rango,
        total = puntos.sumOf { it.total },
        efectivo = orderDao.sumTotalByPaymentMethod(inicio, fin, "COMPLETED", "CASH") ?: 0.0,
        transferencia = orderDao.sumTotalByPaymentMethod(inicio, fin, "COMPLETED", "TRANSFER") ?: 0.0,
        ordenes = puntos.size,
        serie = serie,
        masVendidos = items.sortedByDescending { it.totalRevenue }.take(3),
        costOfSales = if (lineasSinCosto > 0) null else Importes.redondear(items.sumOf { it.totalCost }),
        missingCostLines = lineasSinCosto,
        expenseTotal = Importes.redondear(gastos.sumOf { it.amount }),
    )
}
