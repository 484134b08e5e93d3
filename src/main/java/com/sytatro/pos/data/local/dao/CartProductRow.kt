package com.sytatro.pos.data.local.dao

import androidx.room.Embedded
import com.sytatro.pos.data.local.entity.ProductEntity

/**
 * Proyección JOIN cart_items + products, devuelta por [CartDao.observeWithProducts].
 * Room la mapea automáticamente usando los campos de [ProductEntity] y el [quantity].
 */
data class CartProductRow(
    @Embedded val product: ProductEntity,
    val quantity: Double
)
