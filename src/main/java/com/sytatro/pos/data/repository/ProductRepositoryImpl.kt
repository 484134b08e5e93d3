package com.sytatro.pos.data.repository

import com.sytatro.pos.core.util.Importes
import com.sytatro.pos.data.local.dao.ProductDao
import com.sytatro.pos.data.local.entity.ProductEntity
import com.sytatro.pos.data.mapper.toDomain
import com.sytatro.pos.data.mapper.toEntity
import com.sytatro.pos.domain.model.BulkDeleteResult
import com.sytatro.pos.domain.model.ImportProductRow
import com.sytatro.pos.domain.model.ImportResult
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.domain.repository.ProductRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ProductRepositoryImpl(
    private val dao: ProductDao,
) : ProductRepository {

    override fun observeActiveProducts(query: String): Flow<List<Product>> =
        dao.observeActive(query.trim()).map { list -> list.map { it.toDomain() } }

    override suspend fun getById(id: Long): Product? = dao.getById(id)?.toDomain()

    override suspend fun getByCode(code: String): Product? = dao.getByCode(code.trim())?.toDomain()

    override suspend fun isCodeTaken(code: String, excludingId: Long?): Boolean =
        dao.countByCode(code.trim(), excludingId) > 0

    override suspend fun generateCode(): String {
        // El código interno es el prefijo "GP" seguido de un número
        // secuencial de al menos 4 dígitos (GP0001, GP0002, ...).
        return generarCodigos(1).first()
    }

    override suspend fun insert(product: Product): Long = dao.insert(product.toEntity())

    override suspend fun update(product: Product) {
        dao.update(
            ProductEntity(
                id = product.id,
                code = product.code,
                name = product.name,
                price = product.price,
                stock = product.stock,
                deletedAt = product.deletedAt,
                cost = product.cost,
            ),
        )
    }

    override suspend fun softDelete(id: Long) {
        dao.softDelete(id, System.currentTimeMillis())
    }

    override suspend fun softDeleteByIds(ids: Set<Long>): Int =
        if (ids.isEmpty()) 0 else dao.softDeleteByIds(ids, System.currentTimeMillis())

    override suspend fun softDeleteAll(): Int = dao.softDeleteAll(System.currentTimeMillis())

    override suspend fun softDeleteByCodes(codes: List<String>): BulkDeleteResult {
        // Codes are trimmed, blanks dropped and repeats removed, so each code is counted once.
        val cleaned = codes.map { it.trim() }.filter(String::isNotBlank).distinct()
        if (cleaned.isEmpty()) return BulkDeleteResult(deletedCount = 0, notFoundCodes = emptyList())

        val existing = dao.findExistingCodes(cleaned)
        // The codes not found keep the order in which they arrived.
        val notFound = cleaned.filter { it !in existing }
        val deleted = if (existing.isEmpty()) 0 else dao.softDeleteByCodes(existing, System.currentTimeMillis())
        return BulkDeleteResult(deletedCount = deleted, notFoundCodes = notFound)
    }

    override suspend fun upsertImportRows(rows: List<ImportProductRow>): ImportResult {
        val errors = mutableListOf<String>()
        val valid = mutableListOf<ImportProductRow>()

        rows.forEach { row ->
            val costOk = !row.costInvalid && (row.cost == null || Importes.esValido(row.cost))
            // Price must be finite and positive. Stock may be null, otherwise it must be finite
            // and non-negative. Cost may be null.
            val esValidaPorRango = row.name.isNotBlank()
                && row.price.isFinite()
                && row.price > 0
                && (row.stock?.let { it.isFinite() && it >= 0 } != false)
                && costOk
            if (!esValidaPorRango) {
                // When the cost is invalid, the message reports the cost even if the name, price
                // or stock are also wrong.
                errors += if (!costOk) "Fila ${row.sourceRowNumber}: costo inválido." else
                    "Fila ${row.sourceRowNumber}: nombre, precio o stock inválido."
            } else {
                valid += row
            }
        }

        // Separamos qué filas traen un código (matching por código) de las
        // que llegaron sin código. Para estas últimas matcheamos por nombre
        // (trim) en vez de descartar la fila, y solo generamos un código
        // nuevo cuando el nombre no existe todavía.
        val (withCode, withoutCode) = valid.partition { it.code.isNotBlank() }

        // Duplicate codes in one file collapse to a single row: groupBy keeps the last occurrence,
        // so a later line overrides an earlier one. Keys are trimmed.
        val byCode = withCode.groupBy { it.code.trim() }.mapValues { (_, grouped) -> grouped.last() }
        val byName = withoutCode.groupBy { it.name.trim() }.mapValues { (_, grouped) -> grouped.last() }

        val existingByCode: Map<String, ProductEntity> =
            dao.getByCodes(byCode.keys.toList()).associateBy { it.code }
        val existingByName: Map<String, ProductEntity> =
            dao.getByNames(byName.keys.toList()).associateBy { it.name }

        val toInsert = mutableListOf<ProductEntity>()
        val toUpdate = mutableListOf<ProductEntity>()

        byCode.forEach { (code, row) ->
            val existing = existingByCode[code]
            if (existing != null) {
                // A null stock or cost in the file keeps the stored value instead of clearing it.
                toUpdate += existing.copy(
                    name = row.name.trim(),
                    price = row.price,
                    stock = row.stock ?: existing.stock,
                    cost = row.cost ?: existing.cost,
                )
            } else {
                toInsert += ProductEntity(
                    code = code,
                    name = row.name.trim(),
                    price = row.price,
                    stock = row.stock ?: 0.0,
                    cost = row.cost,
                )
            }
        }

        // Un mismo nombre repetido en el mismo archivo colapsa en una sola
        // fila (groupBy de arriba toma el último), y ese nombre recibe un
        // único código nuevo.
        val needsGeneratedCode = byName.filterKeys { it !in existingByName }
        // Exactly one code is generated per name missing from the database, so next() below is
        // called the same number of times and never runs out.
        val generatedCodes = generarCodigos(needsGeneratedCode.size).iterator()

        byName.forEach { (name, row) ->
            val existing = existingByName[name]
            if (existing != null) {
                // A row matched by name keeps its existing name and code, and only price, stock
                // and cost change.
                toUpdate += existing.copy(
                    price = row.price,
                    stock = row.stock ?: existing.stock,
                    cost = row.cost ?: existing.cost,
                )
            } else {
                toInsert += ProductEntity(
                    code = generatedCodes.next(),
                    name = name,
                    price = row.price,
                    stock = row.stock ?: 0.0,
                    cost = row.cost,
                )
            }
        }

        if (toInsert.isNotEmpty()) dao.insertAll(toInsert)
        if (toUpdate.isNotEmpty()) dao.updateAll(toUpdate)

        // inserted counts only new rows. Rows rejected during validation appear only in skipped.
        return ImportResult(
            inserted = toInsert.size,
            updated = toUpdate.size,
            skipped = errors,
        )
    }

    override suspend fun getAllActiveForExport(): List<Product> =
        dao.getAllActive().map { it.toDomain() }

    // Genera `cantidad` códigos consecutivos para productos nuevos en un
    // solo viaje a la BD (en vez de una query por producto): los arma a
    // partir del máximo numérico existente y los reparte en orden.
    private suspend fun generarCodigos(cantidad: Int): List<String> {
        // Codes continue from the highest existing number, e.g. with a maximum of 41 and cantidad
        // 2 this yields GP0042 and GP0043. %04d pads to at least four digits, and longer numbers
        // keep all their digits.
        val base = (dao.maxGeneratedCodeNumber() ?: 0L) + 1L
        return (0 until cantidad).map { offset -> PREFIJO_CODIGO + "%04d".format(base + offset) }
    }

    private companion object {
        // Prefijo de los códigos generados.
        const val PREFIJO_CODIGO = "GP"
    }
}
