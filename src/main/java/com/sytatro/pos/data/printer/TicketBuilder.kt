/*
 * Builds ESC/POS byte sequences for a sale ticket and for a printer test ticket. Both methods
 * chain calls on a fresh TicketBuffer and finish with toByteArray. Both begin with INIT and code
 * page 437 and end with a four-line feed and a cut. Bold, double size and alignment are switched
 * on by raw commands and stay active until switched back, so every block that changes them
 * restores them afterwards.
 */
package com.sytatro.pos.data.printer

import com.sytatro.pos.core.util.DateUtils.formatDateTime
import com.sytatro.pos.core.util.Formatters.formatMoney
import com.sytatro.pos.core.util.Formatters.formatQuantity
import com.sytatro.pos.domain.model.Order
import com.sytatro.pos.domain.model.PaymentMethod
import com.sytatro.pos.domain.model.PrinterConfig

/**
 * Genera el vale de venta como bytes ESC/POS listos para enviar a la térmica.
 */
object TicketBuilder {

    /**
     * Sections go out in a fixed order: header, business block, order info, items, totals, payment
     * details, footer, then feed and cut. Optional lines are skipped when their value is blank
     * rather than printed empty.
     */
    fun build(order: Order, config: PrinterConfig): ByteArray {
        val t = TicketBuffer()
        t.raw(EscPos.INIT).raw(EscPos.CODE_PAGE_437)

        // Encabezado
        t.raw(EscPos.ALIGN_CENTER)
            .raw(EscPos.BOLD_ON).line("VALE DE VENTA").raw(EscPos.BOLD_OFF)
            .raw(EscPos.ALIGN_LEFT)

        // Nombre del negocio, destacado: letras grandes (doble alto y ancho).
        if (config.businessName.isNotBlank()) {
            // Tope: con fuente doble, ~16 caracteres por línea.
            val nombre = config.businessName.take(16)
            // Bold and double size are turned off and left alignment is restored right after the
            // name, so the following lines print normally. A 20-character name loses its last 4
            // characters to take(16).
            t.raw(EscPos.ALIGN_CENTER).raw(EscPos.SIZE_DOUBLE)
                .raw(EscPos.BOLD_ON).line(nombre)
                .raw(EscPos.BOLD_OFF).raw(EscPos.SIZE_NORMAL)
                .raw(EscPos.ALIGN_LEFT)
        }

        // The "NIC: " prefix is added only to a non-blank value. Null or blank entries are
        // skipped, so a missing address or phone leaves no empty line.
        listOf(
            config.businessNic.takeIf { it.isNotBlank() }?.let { "NIC: $it" },
            config.businessAddress,
            config.businessPhone
        ).forEach { linea ->
            if (!linea.isNullOrBlank()) t.centered(linea)
        }
        t.separator()
        // The order id is on the left and the formatted date on the right of the same line.
        t.columns("Orden #${order.id}", formatDateTime(order.dateTime))
        // The order's cashier wins, with the configured one as fallback. When both are blank the
        // line is left out.
        val cajero = order.cashierName.ifBlank { config.cashierName }
        if (cajero.isNotBlank()) t.line("Atendió: $cajero")
        t.separator()

        // Items
        order.items.forEach { item ->
            t.line(item.productName)
            // The subtotal is taken from the item, not recomputed from quantity times unit price.
            t.columns(
                "  ${formatQuantity(item.quantity)} x ${formatMoney(item.unitPrice)}",
                formatMoney(item.subtotal)
            )
        }
        t.separator()

        // Totales
        t.raw(EscPos.BOLD_ON)
            .columns("TOTAL", formatMoney(order.total))
            .raw(EscPos.BOLD_OFF)
        // The count is the sum of quantities, not the number of lines: items of 2 and 1.5 give
        // 3.5.
        t.columns("Artículos", formatQuantity(order.items.sumOf { it.quantity }))
        t.columns("Pago", order.paymentMethod.etiqueta)

        // A transfer prints reference and buyer data instead of received and change. Any other
        // method prints those two lines only when amountPaid is above zero.
        if (order.paymentMethod == PaymentMethod.TRANSFER) {
            // Pago por transferencia: no hay vuelto. Se registran los datos del
            // comprobante y del cliente.
            if (order.bankReference.isNotBlank()) t.line("Ref: ${order.bankReference}")
            if (order.buyerName.isNotBlank()) t.line("Cliente: ${order.buyerName}")
            if (order.buyerId.isNotBlank()) t.line("CI: ${order.buyerId}")
        } else if (order.amountPaid > 0) {
            t.columns("Recibido", formatMoney(order.amountPaid))
            t.columns("Vuelto", formatMoney(order.change))
        }

        // An empty line separates the footer from the totals.
        if (config.footer.isNotBlank()) {
            t.line().centered(config.footer)
        }

        t.feed(4).raw(EscPos.CUT)
        return t.toByteArray()
    }

    /** Ticket pequeño para verificar conectividad y caracteres. */
    fun buildTestTicket(config: PrinterConfig): ByteArray {
        // deviceName may be null and then prints a dash. A blank cashier prints a placeholder.
        val t = TicketBuffer()
            .raw(EscPos.INIT).raw(EscPos.CODE_PAGE_437)
            .raw(EscPos.ALIGN_CENTER)
            .raw(EscPos.SIZE_DOUBLE).raw(EscPos.BOLD_ON).line("SytaTro").raw(EscPos.BOLD_OFF)
            .raw(EscPos.SIZE_NORMAL).raw(EscPos.ALIGN_LEFT)
            .separator()
            .centered("PRUEBA DE IMPRESIÓN")
            .separator()
            .line("Impresora:")
            .line(config.deviceName ?: "—")
            .line("Atendió: ${config.cashierName.ifBlank { "(sin configurar)" }}")
            .line()
            .line("Acentos: áéíóú ñÑ ¿? ¡!")
            .columns("Ejemplo de importe", formatMoney(1234.5))
            .separator()
            .centered("Si lees esto, todo funciona")
            .feed(4).raw(EscPos.CUT)
        return t.toByteArray()
    }
}
