/*
 * Implements CartDao on top of a RoomDatabase. Writes go through performSuspending on a writable
 * connection inside a transaction. Reads return Flows from createFlow, which re-run the query
 * whenever one of the listed tables changes. Each query prepares a statement, looks up column
 * indexes by name, steps through the rows into objects and closes the statement in a finally block
 * or a use block. The only state is the database and the insert adapter, and both are set once in
 * init.
 */
package com.sytatro.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.sytatro.pos.data.local.entity.CartItemEntity
import com.sytatro.pos.data.local.entity.ProductEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class CartDao_Impl(
  __db: RoomDatabase,
) : CartDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertIfAbsent call. Its SQL uses INSERT OR IGNORE, so
   * a conflicting row is left as it was.
   */
  private val __insertAdapterOfCartItemEntity: EntityInsertAdapter<CartItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCartItemEntity = object : EntityInsertAdapter<CartItemEntity>() {
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `cart_items` (`productId`,`quantity`,`addedAt`) VALUES (?,?,?)"

      // Bind slots follow the column list in createQuery: 1 is productId, 2 is quantity and 3 is
      // addedAt.
      protected override fun bind(statement: SQLiteStatement, entity: CartItemEntity) {
        statement.bindLong(1, entity.productId)
        statement.bindDouble(2, entity.quantity)
        statement.bindLong(3, entity.addedAt)
      }
    }
  }

  /**
   * insertAndReturnId returns the new row id, or -1 when OR IGNORE skipped the row because it
   * already existed.
   */
  public override suspend fun insertIfAbsent(item: CartItemEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCartItemEntity.insertAndReturnId(_connection, item)
    _result
  }

  public override fun observeWithProducts(): Flow<List<CartProductRow>> {
    val _sql: String = "SELECT p.*, c.quantity FROM cart_items c INNER JOIN products p ON p.id = c.productId WHERE p.deletedAt IS NULL ORDER BY c.addedAt ASC"
    // Both tables are listed, so the Flow re-emits on a cart change and on a product edit or soft
    // delete.
    return createFlow(__db, false, arrayOf("cart_items", "products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // getColumnIndexOrThrow throws if the result lacks a column. The column quantity is read
        // from c.quantity in the join.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _result: MutableList<CartProductRow> = mutableListOf()
        // Each step yields one joined row, kept in the addedAt ascending order of the query.
        while (_stmt.step()) {
          val _item: CartProductRow
          val _tmpProduct: ProductEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpStock: Double
          _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          val _tmpCost: Double?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getDouble(_columnIndexOfCost)
          }
          // Arguments are positional, so they must stay in ProductEntity's constructor order.
          _tmpProduct = ProductEntity(_tmpId,_tmpCode,_tmpName,_tmpPrice,_tmpStock,_tmpDeletedAt,_tmpCost)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          _item = CartProductRow(_tmpProduct,_tmpQuantity)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only cart_items is observed, so product changes do not trigger a new emission.
   */
  public override fun observeAll(): Flow<List<CartItemEntity>> {
    val _sql: String = "SELECT * FROM cart_items ORDER BY addedAt ASC"
    return createFlow(__db, false, arrayOf("cart_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<CartItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CartItemEntity
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          _item = CartItemEntity(_tmpProductId,_tmpQuantity,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of changed rows: 1 when productId is in the cart, 0 when it is not.
   */
  public override suspend fun updateQuantity(productId: Long, quantity: Double): Int {
    val _sql: String = "UPDATE cart_items SET quantity = ? WHERE productId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Slot 1 is the first placeholder (quantity) and slot 2 is productId, which matches the
        // SQL order.
        _stmt.bindDouble(_argIndex, quantity)
        _argIndex = 2
        _stmt.bindLong(_argIndex, productId)
        _stmt.step()
        // Reads how many rows the UPDATE just executed on this same connection changed.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting a productId that is not in the cart changes nothing and does not fail.
   */
  public override suspend fun delete(productId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cart_items WHERE productId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, productId)
      _stmt.step()
    }
  }

  /**
   * Removes every row, and any Flow that observes cart_items then emits an empty list.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cart_items"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to Long, Double or String with no
     * type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
