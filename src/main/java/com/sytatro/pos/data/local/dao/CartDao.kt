package com.sytatro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sytatro.pos.data.local.entity.CartItemEntity
import kotlinx.coroutines.flow.Flow

/**
 * Cart rows are keyed by productId. observeWithProducts hides rows whose product is soft-deleted.
 * observeAll still returns those rows.
 */
@Dao
interface CartDao {

    /** Inserta el ítem si no existe (ignora si ya está en el carrito). */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfAbsent(item: CartItemEntity): Long

    /**
     * Devuelve los ítems del carrito unidos con su producto,
     * ordenados por fecha de inserción.
     */
    @Query("SELECT p.*, c.quantity FROM cart_items c INNER JOIN products p ON p.id = c.productId WHERE p.deletedAt IS NULL ORDER BY c.addedAt ASC")
    fun observeWithProducts(): Flow<List<CartProductRow>>

    /** Todos los ítems del carrito, ordenados por fecha de inserción. */
    @Query("SELECT * FROM cart_items ORDER BY addedAt ASC")
    fun observeAll(): Flow<List<CartItemEntity>>

    /**
     * Returns the number of rows changed, so 0 means the product is not in the cart.
     */
    @Query("UPDATE cart_items SET quantity = :quantity WHERE productId = :productId")
    suspend fun updateQuantity(productId: Long, quantity: Double): Int

    /**
     * Removing a product that is not in the cart changes nothing.
     */
    @Query("DELETE FROM cart_items WHERE productId = :productId")
    suspend fun delete(productId: Long)

    /** Vacía el carrito completamente. */
    @Query("DELETE FROM cart_items")
    suspend fun clear()
}
