/*
 * Cart storage contract: a cart-item flow to observe, plus suspending edits keyed by product id.
 */
package com.sytatro.pos.domain.repository

import com.sytatro.pos.domain.model.CartItem
import kotlinx.coroutines.flow.Flow

interface CartRepository {
    fun observeCart(): Flow<List<CartItem>>
    suspend fun setQuantity(productId: Long, quantity: Double)
    suspend fun remove(productId: Long)
    suspend fun clear()
}
