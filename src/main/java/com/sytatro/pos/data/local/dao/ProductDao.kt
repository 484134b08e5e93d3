/*
 * Room DAO for products with soft delete: deleting sets deletedAt and keeps the row. Most reads
 * filter on deletedAt IS NULL, while findExistingCodes and getAllForBackup also return deleted
 * rows. Stock changes are done in SQL arithmetic on the stored value, and generated codes are
 * numbered from the highest existing GP code.
 */
package com.sytatro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sytatro.pos.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {

    /**
     * ABORT makes a constraint violation throw and roll back the statement. In insertAll the whole
     * list fails together.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: ProductEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(entities: List<ProductEntity>): List<Long>

    @Update
    suspend fun update(entity: ProductEntity)

    @Query("UPDATE products SET deletedAt = :timestamp WHERE id = :id")
    suspend fun softDelete(id: Long, timestamp: Long)

    /**
     * Returns the rows updated. Rows that are already deleted have their deletedAt overwritten
     * with the new timestamp.
     */
    @Query("UPDATE products SET deletedAt = :timestamp WHERE id IN (:ids)")
    suspend fun softDeleteByIds(ids: Set<Long>, timestamp: Long): Int

    @Query("UPDATE products SET deletedAt = :timestamp WHERE code IN (:codes)")
    suspend fun softDeleteByCodes(codes: List<String>, timestamp: Long): Int

    @Query("UPDATE products SET deletedAt = :timestamp")
    suspend fun softDeleteAll(timestamp: Long): Int

    // Búsqueda reactiva para la lista de productos.
    @Query("""
        SELECT * FROM products
        WHERE deletedAt IS NULL
        AND (:query = '' OR name LIKE '%' || :query || '%' OR code LIKE '%' || :query || '%')
        ORDER BY id ASC
        LIMIT 500
    """)
    /**
     * An empty query matches every active product. Otherwise it matches a substring of name or
     * code. LIKE is case-insensitive for ASCII, and % or _ in the query act as wildcards, so "ab"
     * matches "Tabla".
     */
    fun observeActive(query: String): Flow<List<ProductEntity>>

    @Query("SELECT * FROM products WHERE deletedAt IS NULL ORDER BY id ASC LIMIT 500")
    suspend fun getAllActive(): List<ProductEntity>

    @Query("SELECT * FROM products WHERE id = :id AND deletedAt IS NULL")
    suspend fun getById(id: Long): ProductEntity?

    @Query("SELECT COUNT(*) FROM products WHERE code = :code COLLATE NOCASE AND deletedAt IS NULL AND (:excludingId IS NULL OR id != :excludingId)")
    suspend fun countByCode(code: String, excludingId: Long?): Int

    /**
     * Búsqueda por código por valor exacto case-insensitive, respetando soft-delete.
     * Devuelve el primer producto activo cuyo código coincida (COLLATE NOCASE).
     */
    @Query("SELECT * FROM products WHERE code = :code COLLATE NOCASE AND deletedAt IS NULL LIMIT 1")
    suspend fun getByCode(code: String): ProductEntity?

    /**
     * Búsqueda por código por lote.
     * Una sola consulta independientemente del tamaño de la lista.
     */
    @Query("SELECT * FROM products WHERE code IN (:codes) AND deletedAt IS NULL")
    suspend fun getByCodes(codes: List<String>): List<ProductEntity>
    /**
     * Búsqueda por lote por ID, respetando soft-delete.
     */
    @Query("SELECT * FROM products WHERE id IN (:ids) AND deletedAt IS NULL")
    suspend fun getByIds(ids: List<Long>): List<ProductEntity>

    /**
     * Exact name match, so names that are not found yield no row. Several active products with one
     * name are all returned.
     */
    @Query("SELECT * FROM products WHERE name IN (:names) AND deletedAt IS NULL")
    suspend fun getByNames(names: List<String>): List<ProductEntity>

    /**
     * There is no lower bound and no deletedAt check, so stock 2.0 minus 3.0 stores -1.0. An
     * unknown id changes nothing.
     */
    @Query("UPDATE products SET stock = stock - :quantity WHERE id = :id")
    suspend fun decrementStock(id: Long, quantity: Double)

    @Query("UPDATE products SET stock = stock + :quantity WHERE id = :id")
    suspend fun incrementStock(id: Long, quantity: Double)

    /**
     * SUBSTR(code, 3) drops the first two characters, and CAST takes the leading digits: GP7 and
     * GP0012 give 12. A suffix without leading digits counts as 0. If no code matches, the result
     * is null.
     */
    @Query("SELECT MAX(CAST(SUBSTR(code, 3) AS INTEGER)) FROM products WHERE code LIKE 'GP%' AND deletedAt IS NULL")
    suspend fun maxGeneratedCodeNumber(): Long?

    /**
     * Devuelve solo los códigos del lote proporcionado que ya existen en la base de datos,
     * incluidos los de productos eliminados.
     */
    @Query("SELECT code FROM products WHERE code IN (:codes)")
    suspend fun findExistingCodes(codes: List<String>): List<String>

    // incluye soft-deleted
    @Query("SELECT * FROM products ORDER BY id ASC")
    suspend fun getAllForBackup(): List<ProductEntity>

    /**
     * A hard delete of every row, including soft-deleted ones.
     */
    @Query("DELETE FROM products")
    suspend fun deleteAllForRestore()

    @Update
    suspend fun updateAll(entities: List<ProductEntity>)

}
