package com.sytatro.pos.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import com.sytatro.pos.data.local.entity.ProductEntity

/**
 * Matches the row by id, so the entity must carry an existing id; if no row matches, nothing is
 * updated.
 */
internal class ProductUpdateAdapter : EntityDeleteOrUpdateAdapter<ProductEntity>() {
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `products` SET `id` = ?,`code` = ?,`name` = ?,`price` = ?,`stock` = ?,`deletedAt` = ?,`cost` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
    // The id is bound again at position 8 for the WHERE clause, so the key is rewritten with its
    // own value and never changes.
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.code)
    statement.bindText(3, entity.name)
    statement.bindDouble(4, entity.price)
    statement.bindDouble(5, entity.stock)
    val _tmpDeletedAt: Long? = entity.deletedAt
    if (_tmpDeletedAt == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpDeletedAt)
    }
    val _tmpCost: Double? = entity.cost
    if (_tmpCost == null) {
      statement.bindNull(7)
    } else {
      statement.bindDouble(7, _tmpCost)
    }
    // Must be the same id as position 1, or a different row would be updated.
    statement.bindLong(8, entity.id)
  }
}
