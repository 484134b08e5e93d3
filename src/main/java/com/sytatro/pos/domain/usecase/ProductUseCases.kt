/*
 * Validates and normalizes product catalog input before passing it to a ProductRepository, and
 * forwards listing, deletion, import and export calls straight to that repository. Adding and
 * updating share one validation step that returns the first error message or null, and a message
 * ends the call as AppResult.Error before any repository access. A blank code is then filled in
 * and checked for uniqueness before the product is written.
 */
package com.sytatro.pos.domain.usecase

import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.core.util.Importes
import com.sytatro.pos.domain.model.BulkDeleteResult
import com.sytatro.pos.domain.model.ImportProductRow
import com.sytatro.pos.domain.model.ImportResult
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.domain.repository.ProductRepository
import kotlinx.coroutines.flow.Flow

/**
 * Casos de uso del catálogo de productos.
 *
 * Reglas de integridad:
 *  - Código opcional. Si está vacío se autogenera.
 *  - Rechaza negativos, vacíos o valores absurdos.
 *  - Todos los borrados son lógicos.
 */
class ProductUseCases(private val repository: ProductRepository) {

    fun observeProducts(query: String = ""): Flow<List<Product>> =
        repository.observeActiveProducts(query)

    suspend fun getProduct(id: Long): Product? = repository.getById(id)

    suspend fun addProduct(
        code: String,
        name: String,
        price: Double,
        stock: Double,
        cost: Double? = null
    ): AppResult<Product> {
        validate(code, name, price, stock, cost)?.let { return AppResult.Error(it) }
        // El código es OPCIONAL: si se deja vacío se autogenera.
        val finalCode = code.trim().ifBlank { repository.generateCode() }
        if (repository.isCodeTaken(finalCode, null)) {
            return AppResult.Error("Ya existe un producto con el código \"$finalCode\".")
        }
        val product = Product(code = finalCode, name = name.trim(), price = price, stock = stock,
            cost = cost)
        val id = repository.insert(product)
        // The product passed to insert was built without an id, so the returned copy carries the
        // id from insert.
        return AppResult.Success(product.copy(id = id))
    }

    suspend fun updateProduct(
        id: Long,
        code: String,
        name: String,
        price: Double,
        stock: Double,
        cost: Double? = null
    ): AppResult<Product> {
        validate(code, name, price, stock, cost)?.let { return AppResult.Error(it) }
        // Si edita y deja el código vacío, se conserva el código original
        // (o, si tampoco tenía, se autogenera uno nuevo).
        val normalized = code.trim()
        // Two fallbacks apply in turn. Blank input takes the stored code of this id. If that
        // product is not found or its code is blank, a generated code is used. Example: input "  "
        // with stored "A1" yields "A1".
        val finalCode = normalized.ifBlank { repository.getById(id)?.code.orEmpty() }
            .ifBlank { repository.generateCode() }
        // Passing id as excludingId lets a product keep its own code without counting as a
        // duplicate.
        if (repository.isCodeTaken(finalCode, excludingId = id)) {
            return AppResult.Error("Ya existe otro producto con el código \"$finalCode\".")
        }
        val product = Product(id = id, code = finalCode, name = name.trim(), price = price,
            stock = stock, cost = cost)
        repository.update(product)
        // Returns the product built here, not one reread from the repository.
        return AppResult.Success(product)
    }

    suspend fun deleteProduct(id: Long) = repository.softDelete(id)
    suspend fun deleteProducts(ids: Set<Long>): Int = repository.softDeleteByIds(ids)
    suspend fun deleteAllProducts(): Int = repository.softDeleteAll()
    suspend fun deleteProductsByCodes(codes: List<String>): BulkDeleteResult =
        repository.softDeleteByCodes(codes)

    suspend fun importProducts(rows: List<ImportProductRow>): ImportResult =
        repository.upsertImportRows(rows)

    suspend fun getProductsForExport(): List<Product> = repository.getAllActiveForExport()

    /**
     * Rules are checked in order and only the first failing message is returned. For example, a
     * blank name with price 0 reports only the name error. A blank code passes because callers
     * fill it in afterwards.
     */
    private fun validate(
        code: String,
        name: String,
        price: Double,
        stock: Double,
        cost: Double?
    ): String? = when {
        code.trim().length > 40 -> "El código no puede superar 40 caracteres."
        name.isBlank() -> "El nombre es obligatorio."
        name.trim().length > 120 -> "El nombre no puede superar 120 caracteres."
        // isFinite rejects NaN, which would otherwise pass because NaN <= 0 is false.
        !price.isFinite() || price <= 0 -> "El precio debe ser mayor a 0."
        price > 999_999.99 -> "El precio ingresado es demasiado alto."
        !stock.isFinite() || stock < 0 -> "El stock no puede ser negativo."
        // A null cost means none was given and is accepted. Only a supplied cost is checked by
        // Importes.esValido.
        cost != null && !Importes.esValido(cost) ->
            "El costo debe ser no negativo, finito y tener hasta dos decimales."
        else -> null
    }
}
