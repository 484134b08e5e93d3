package com.sytatro.pos.data.backup

import com.sytatro.pos.core.util.Importes
import com.sytatro.pos.domain.model.ExpenseCategory
import java.math.BigDecimal
import java.time.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Serializa/valida el backup. Tolerante a campos desconocidos, estricto con el esquema: una copia debe ser restaurada como un todo coherente (una venta completada sin sus líneas no pasa). */
object BackupCodec {

    private val json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
        encodeDefaults = true
    }

    /**
     * Encoding also normalizes and validates, so an inconsistent backup throws
     * IllegalArgumentException instead of being written.
     */
    fun encode(backup: BackupFile): String = json.encodeToString(BackupFile.serializer(), normalize(backup))

    /** Parsea y valida. Lanza IllegalArgumentException si no es una copia válida. */
    fun decode(text: String): BackupFile {
        val root = try {
            // jsonObject throws if the root is valid JSON but not an object, such as an array, and
            // that case gets the same message.
            json.parseToJsonElement(text).jsonObject
        } catch (e: Exception) {
            throw IllegalArgumentException("El archivo no es una copia de seguridad de SytaTro.", e)
        }
        // Un JSON válido que no es una copia se rechaza con un mensaje claro.
        // Sin "formatVersion" se asume la versión 1.
        val version = try {
            val element = root["formatVersion"]
            if (element != null) {
                element.jsonPrimitive.intOrNull
                    ?: throw IllegalArgumentException("Versión de copia inválida.")
            } else {
                1
            }
        } catch (e: Exception) {
            throw IllegalArgumentException("Versión de copia inválida.", e)
        }
        // The version is checked before the identification fields, so a copy from a newer app gets
        // the update message rather than a schema error.
        checkVersion(version)
        for (field in listOf("appVersion", "databaseVersion", "createdAt")) {
            require(field in root) { "El archivo no contiene los datos de identificación de una copia de SytaTro." }
        }
        // Desde la versión 4 la clave de nivel superior de cada colección es OBLIGATORIA, aunque
        // admita lista vacía; si falta o no es una lista, la copia está incompleta y se rechaza
        // antes de decodificar. Las copias de una versión anterior SÍ pueden omitir estas claves.
        if (version >= 4) {
            for (key in listOf("products", "orders", "orderItems", "expenses")) {
                require(root[key] is JsonArray) {
                    "La copia está incompleta: faltan productos, ventas, líneas o gastos."
                }
            }
        }
        val backup = try {
            // La versión ya leída de `root` prevalece sobre la del DTO decodificado.
            json.decodeFromJsonElement(BackupFile.serializer(), root)
                .copy(formatVersion = version)
        } catch (e: Exception) {
            throw IllegalArgumentException("El archivo no es una copia de seguridad de SytaTro.", e)
        }
        return normalize(backup)
    }

    /** Lleva una copia de una versión anterior al esquema actual y la valida. */
    fun normalize(backup: BackupFile): BackupFile {
        checkVersion(backup.formatVersion)
        // Costs in a pre-v4 copy are dropped even when present, and its expenses are discarded.
        val normalized = if (backup.formatVersion < 4) {
            // Una copia de una versión anterior no tiene costos históricos: queda sin costo
            // y sin gastos.
            backup.copy(
                products = backup.products.map { it.copy(cost = null) },
                orderItems = backup.orderItems.map { it.copy(unitCost = null, totalCost = null) },
                expenses = emptyList(),
            )
        } else {
            backup
        }
        validate(normalized)
        return normalized
    }

    fun validate(backup: BackupFile) {
        checkVersion(backup.formatVersion)
        require(
            backup.appVersion.isNotBlank() && backup.databaseVersion > 0 && backup.createdAt > 0,
        ) { "La copia no tiene metadatos válidos de SytaTro." }

        checkIds(backup.products.map { it.id }, "productos")
        checkIds(backup.orders.map { it.id }, "ventas")
        checkIds(backup.orderItems.map { it.id }, "líneas de venta")
        checkIds(backup.expenses.map { it.id }, "gastos")

        // Los importes de una venta deben ser finitos (ni infinitos ni NaN).
        fun finite(vararg values: Double) =
            require(values.all { it.isFinite() }) { "Venta con importes inválidos." }
        for (product in backup.products) {
            require(product.price.isFinite() && product.stock.isFinite()) { "Producto con precio o stock inválido." }
            product.cost?.let { require(Importes.esValido(it)) { "Producto con costo inválido." } }
        }

        val linesByOrder = backup.orderItems.groupBy { it.orderId }
        for (order in backup.orders) {
            finite(order.subtotal, order.total, order.amountPaid)
            require(order.status == "COMPLETED" || order.status == "CANCELLED") {
                "La copia contiene una venta con estado desconocido."
            }
            // Una venta completada debe traer las líneas que justifican su subtotal: no es un
            // agregado autoritativo, se recalcula y debe coincidir.
            if (order.status == "COMPLETED") {
                // groupBy only creates keys for orders that have lines, so a present key means a
                // non-empty list and getValue below cannot throw.
                require(order.id in linesByOrder) { "La copia está incompleta: una venta completada no tiene líneas." }
                // Both sides go through Importes.redondear before comparing, so small drift from
                // summing doubles does not reject a matching order.
                val sum = linesByOrder.getValue(order.id).fold(0.0) { acc, l -> acc + l.subtotal }
                require(sum.isFinite() && Importes.redondear(order.subtotal) == Importes.redondear(sum)) {
                    "La copia está incompleta: las líneas no coinciden con el subtotal de su venta."
                }
            }
        }
        // Cancelled orders may have no lines, but every line must belong to some order.
        val orderIds = backup.orders.map { it.id }.toSet()
        for (item in backup.orderItems) {
            require(item.orderId in orderIds) { "La copia contiene líneas sin su venta." }
            require(
                item.quantity.isFinite() && item.quantity > 0 &&
                    item.unitPrice.isFinite() && item.subtotal.isFinite(),
            ) { "Línea de venta con cantidades o importes inválidos." }
            // Costo de la línea (copias desde v4): o lo traen los dos campos o ninguno, y si
            // vienen deben cuadrar contra cantidad × costo unitario.
            require((item.unitCost == null) == (item.totalCost == null)) {
                "Costo de venta incompleto."
            }
            item.unitCost?.let {
                require(Importes.esValido(it)) { "Costo unitario de venta inválido." }
                // The pairing check above guarantees totalCost is non-null whenever unitCost is.
                val total = requireNotNull(item.totalCost)
                // The total must be finite, non-negative and have at most two decimals once
                // trailing zeros are dropped. For example, 1.50 becomes 1.5 (scale 1) and passes,
                // while 1.005 (scale 3) is rejected.
                require(total.isFinite() && total >= 0 && BigDecimal.valueOf(total).stripTrailingZeros().scale() <= 2) {
                    "Costo total de venta inválido."
                }
                // This is an exact Double comparison, so the stored total must equal what
                // Importes.costoLinea returns for this cost and quantity.
                require(total == Importes.costoLinea(it, item.quantity)) {
                    "El costo total no coincide con su línea de venta."
                }
            }
        }
        for (expense in backup.expenses) {
            val date = runCatching { LocalDate.parse(expense.date) }.getOrNull()
            // The parsed date must print back to the same text, so only the form
            // LocalDate.toString produces is accepted.
            require(date != null && date.toString() == expense.date) {
                "Gasto con fecha inválida."
            }
            // Categories match the enum name exactly, including case.
            val category = ExpenseCategory.entries.firstOrNull { it.name == expense.category }
            require(category != null) { "Categoría de gasto desconocida." }
            require(Importes.esValido(expense.amount, permiteCero = false)) { "Gasto con importe inválido." }
            require(expense.description.length <= 200) {
                "La descripción del gasto supera 200 caracteres."
            }
            // Solo OTHER admite descripción libre.
            require(category == ExpenseCategory.OTHER || expense.description.isEmpty()) {
                "Solo Otros admite descripción del gasto."
            }
        }
    }

    /**
     * Each collection needs positive, unique ids, and an empty list passes.
     */
    private fun checkIds(ids: List<Long>, type: String) =
        require(ids.all { it > 0 } && ids.toSet().size == ids.size) { "Identificadores de $type inválidos o repetidos." }

    private fun checkVersion(version: Int) {
        require(version <= BackupFile.CURRENT_FORMAT_VERSION) {
            "Esta copia se hizo con una versión más nueva de SytaTro. Actualiza la app para restaurarla."
        }
        // Together with the check above, only versions 1 to 4 are accepted.
        require(version >= 1) { "Versión de copia inválida." }
    }
}
