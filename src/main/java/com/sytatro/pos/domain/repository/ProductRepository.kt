package com.sytatro.pos.domain.repository

import com.sytatro.pos.domain.model.BulkDeleteResult
import com.sytatro.pos.domain.model.ImportProductRow
import com.sytatro.pos.domain.model.ImportResult
import com.sytatro.pos.domain.model.Product
import kotlinx.coroutines.flow.Flow

/**
 * Deletions here are logical: soft-deleted products stay stored but leave the active lists and
 * exports.
 */
interface ProductRepository {
    /**
     * Emits only active products, filtered by query; soft-deleted ones never appear.
     */
    fun observeActiveProducts(query: String): Flow<List<Product>>

    /**
     * Null when no product has this id.
     */
    suspend fun getById(id: Long): Product?

    suspend fun getByCode(code: String): Product?

    suspend fun insert(product: Product): Long

    suspend fun update(product: Product)

    suspend fun softDelete(id: Long) // borrado lógico

    /**
     * Pass null when creating, or every existing code would count as taken only if it differs from
     * itself.
     */
    suspend fun isCodeTaken(code: String, excludingId: Long?): Boolean // `excludingId` es el id del producto que se está editando (para no chocar consigo mismo); null en alta.

    /** Genera el siguiente código de producto disponible. */
    suspend fun generateCode(): String

    /** Inserta o actualiza (por código) las filas de un lote de importación. */
    suspend fun upsertImportRows(rows: List<ImportProductRow>): ImportResult

    /** Todos los productos activos (no borrados), para exportar. */
    suspend fun getAllActiveForExport(): List<Product>

    /** Borra lógicamente los productos con esos ids. Devuelve cuántos cambiaron. */
    suspend fun softDeleteByIds(ids: Set<Long>): Int
    /** Borra lógicamente todos los productos activos. Devuelve cuántos cambiaron. */
    suspend fun softDeleteAll(): Int
    /** Borra lógicamente los productos activos cuyo código esté en [codes]. */
    suspend fun softDeleteByCodes(codes: List<String>): BulkDeleteResult
}
