/*
 * Stores the cart in the local database and exposes it as domain cart items. Reads join each cart
 * row with its product. Writes go through the cart DAO, and quantities are rounded first.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.data.local.dao.CartDao
import com.sytatro.pos.data.local.dao.ProductDao
import com.sytatro.pos.data.local.entity.CartItemEntity
import com.sytatro.pos.data.mapper.toDomain
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.repository.CartRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persistencia del carrito.
 */
class CartRepositoryImpl(
    private val cartDao: CartDao,
    private val productDao: ProductDao,
) : CartRepository {

    override fun observeCart(): Flow<List<CartItem>> =
        cartDao.observeWithProducts().map { rows ->
            rows.map { CartItem(product = it.product.toDomain(), quantity = it.quantity) }
        }

    override suspend fun setQuantity(productId: Long, quantity: Double) {
        val qty = Formatters.roundQuantity(quantity)
        // The check runs after rounding, so a quantity that rounds to zero or below deletes the
        // line instead of storing it.
        if (qty <= 0.0) {
            cartDao.delete(productId)
            return
        }
        // Actualiza la línea si existe; si no se afectó ninguna fila, insertIfAbsent la crea.
        val rowsAffected = cartDao.updateQuantity(productId, qty)
        if (rowsAffected != 0) return // La fila existía.
        // addedAt is set only here, so updating an existing line keeps its original timestamp.
        cartDao.insertIfAbsent(
            CartItemEntity(productId = productId, quantity = qty, addedAt = System.currentTimeMillis()),
        )
    }

    override suspend fun remove(productId: Long) {
        cartDao.delete(productId)
    }

    override suspend fun clear() {
        cartDao.clear()
    }
}
