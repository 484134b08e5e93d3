package com.sytatro.pos.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Tabla products.
 *
 * deletedAt soporta borrado logico (soft delete): null = activo, timestamp = eliminado.
 *
 * cost: costo unitario del producto. Nullable - productos sin costo
 * registrado entran con null.
 */
@Entity(
    tableName = "products",
    indices = [Index("code", unique = true)]
)
/**
 * The unique index on code also covers soft-deleted rows, so a deleted product's code stays taken
 * while its row exists.
 */
data class ProductEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val code: String,
    val name: String,
    val price: Double,
    val stock: Double,
    val deletedAt: Long? = null,
    val cost: Double? = null
)
