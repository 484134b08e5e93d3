package com.sytatro.pos.core.util

import android.os.Build
import androidx.annotation.RequiresApi
import java.time.Clock
import java.time.LocalDate
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Fuente única del "día calendario real" que usa toda la app.
 *
 * Aquí se calcula el día actual del dispositivo de forma centralizada y se emite además un [Flow]
 * que vuelve a emitir cada vez que el calendario avanza al siguiente día.
 *
 * El reloj es inyectable ([proveedorDeReloj]) para que las pruebas puedan simular el cambio de día
 * sin esperar medianoches reales.
 */
object RelojDelDia {

    private const val UN_SEGUNDO = 1000L

    /**
     * Flujo de eventos "nuevo día". Emite el día actual de forma inmediata y, a partir de ahí,
     * emite un nuevo valor en cada cambio de día calendario. No termina (corrutina de observación).
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun flujoDiaActual(
        proveedorDeReloj: () -> Clock = { Clock.systemDefaultZone() },
    ): Flow<LocalDate> = flow {
        // The clock provider is called again on each read, so tests can change the time between
        // iterations.
        var diaEmitido = LocalDate.now(proveedorDeReloj())
        emit(diaEmitido)
        while (true) {
            val siguienteDia = diaEmitido.plusDays(1)
            delay(esperaHastaElInicioDe(siguienteDia, proveedorDeReloj()))
            // The date is read again instead of using siguienteDia, so a clock that jumps several
            // days or back emits the actual day.
            diaEmitido = LocalDate.now(proveedorDeReloj())
            emit(diaEmitido)
        }
    }

    /** Milisegundos que faltan para que empiece [dia] según [reloj], con un mínimo de un segundo. */
    @RequiresApi(Build.VERSION_CODES.O)
    internal fun esperaHastaElInicioDe(dia: LocalDate, reloj: Clock): Long {
        val inicio = dia.atStartOfDay(reloj.zone).toInstant().toEpochMilli()
        val espera = inicio - reloj.millis()
        // The one-second floor avoids a busy loop when the day has already begun or the clock lags
        // behind.
        return espera.coerceAtLeast(UN_SEGUNDO)
    }
}
