package com.sytatro.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.sytatro.pos.data.local.entity.ProductEntity

/**
 * An id of 0 is bound as NULL so the database assigns the key; a clashing id aborts the insert.
 */
internal class ProductInsertAdapter : EntityInsertAdapter<ProductEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `products` (`id`,`code`,`name`,`price`,`stock`,`deletedAt`,`cost`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.code)
    statement.bindText(3, entity.name)
    statement.bindDouble(4, entity.price)
    statement.bindDouble(5, entity.stock)
    // A NULL deletedAt marks a product as not deleted, and top-seller queries rely on this.
    val _tmpDeletedAt: Long? = entity.deletedAt
    if (_tmpDeletedAt == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpDeletedAt)
    }
    // An unknown cost stays NULL rather than 0.
    val _tmpCost: Double? = entity.cost
    if (_tmpCost == null) {
      statement.bindNull(7)
    } else {
      statement.bindDouble(7, _tmpCost)
    }
  }
}
