/*
 * Implements the order-item data access interface on a Room database by writing, reading,
 * aggregating and deleting rows of the order_items table. Each method prepares one SQL statement
 * on a connection supplied by the database, binds its arguments by position, steps through the
 * results and closes the statement in a finally block, so the statement is released even if
 * reading throws. The suspending methods go through performSuspending: reads are flagged
 * read-only, and writes run inside a transaction. observeTopSellers instead returns a Flow that
 * reruns its query whenever one of the tables it reads changes. The insert adapter is built once
 * in the constructor and reused by every insertAll call.
 */
package com.sytatro.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.sytatro.pos.data.local.entity.OrderItemEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "KotlinRedundantDiagnosticSuppress", "LocalVariableName", "REDUNDANT_NULLABLE")
class OrderItemDao_Impl(
  __db: RoomDatabase,
) : OrderItemDao {
  /**
   * The database whose connections every query and write in this class runs on.
   */
  private val __db: RoomDatabase

  /**
   * Holds the INSERT statement text and the field-to-parameter binding for an order item, so
   * insertAll only has to pass the list.
   */
  private val __insertAdapterOfOrderItemEntity: EntityInsertAdapter<OrderItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfOrderItemEntity = object : EntityInsertAdapter<OrderItemEntity>() {
      // An id of 0 is bound as NULL so the database assigns the key; any other id is inserted as
      // given, and a clash replaces the stored row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `order_items` (`id`,`orderId`,`productId`,`productCode`,`productName`,`unitPrice`,`quantity`,`subtotal`,`unitCost`,`totalCost`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // The parameter positions 1 to 10 follow the column order in createQuery, so a change to one
      // must be made to the other. A null unitCost or totalCost is stored as NULL rather than 0.
      // For example, an item with unitCost = null binds NULL at position 9, and getSalesSummary
      // then counts that line in missingCostLines.
      protected override fun bind(statement: SQLiteStatement, entity: OrderItemEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.orderId)
        statement.bindLong(3, entity.productId)
        statement.bindText(4, entity.productCode)
        statement.bindText(5, entity.productName)
        statement.bindDouble(6, entity.unitPrice)
        statement.bindDouble(7, entity.quantity)
        statement.bindDouble(8, entity.subtotal)
        val _tmpUnitCost: Double? = entity.unitCost
        if (_tmpUnitCost == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpUnitCost)
        }
        val _tmpTotalCost: Double? = entity.totalCost
        if (_tmpTotalCost == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpTotalCost)
        }
      }
    }
  }

  /**
   * Runs as a write inside a transaction, so if one item fails, the rows already inserted by the
   * same call are rolled back with it.
   */
  public override suspend fun insertAll(items: List<OrderItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOrderItemEntity.insert(_connection, items)
  }

  /**
   * Reads every row with no filter and no ORDER BY, so the list comes back in whatever order
   * SQLite returns the rows.
   */
  public override suspend fun getAllForBackup(): List<OrderItemEntity> {
    val _sql: String = "SELECT * FROM order_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * does not fix column positions, so each index is looked up by name. A missing
        // column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductCode: Int = getColumnIndexOrThrow(_stmt, "productCode")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfUnitPrice: Int = getColumnIndexOrThrow(_stmt, "unitPrice")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfUnitCost: Int = getColumnIndexOrThrow(_stmt, "unitCost")
        val _columnIndexOfTotalCost: Int = getColumnIndexOrThrow(_stmt, "totalCost")
        val _result: MutableList<OrderItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOrderId: Long
          _tmpOrderId = _stmt.getLong(_columnIndexOfOrderId)
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpProductCode: String
          // productCode and productName are read with no null check, so a NULL in either column is
          // not given a separate branch here.
          _tmpProductCode = _stmt.getText(_columnIndexOfProductCode)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpUnitPrice: Double
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpSubtotal: Double
          _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          // isNull is checked before getDouble because getDouble on a NULL column yields 0.0,
          // which could not be told apart from a real cost of zero.
          val _tmpUnitCost: Double?
          if (_stmt.isNull(_columnIndexOfUnitCost)) {
            _tmpUnitCost = null
          } else {
            _tmpUnitCost = _stmt.getDouble(_columnIndexOfUnitCost)
          }
          val _tmpTotalCost: Double?
          if (_stmt.isNull(_columnIndexOfTotalCost)) {
            _tmpTotalCost = null
          } else {
            _tmpTotalCost = _stmt.getDouble(_columnIndexOfTotalCost)
          }
          _item = OrderItemEntity(_tmpId,_tmpOrderId,_tmpProductId,_tmpProductCode,_tmpProductName,_tmpUnitPrice,_tmpQuantity,_tmpSubtotal,_tmpUnitCost,_tmpTotalCost)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same row-to-entity mapping as getAllForBackup, restricted to one order. If no line
   * matches, the result is an empty list.
   */
  public override suspend fun getByOrderId(orderId: Long): List<OrderItemEntity> {
    val _sql: String = "SELECT * FROM order_items WHERE orderId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductCode: Int = getColumnIndexOrThrow(_stmt, "productCode")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfUnitPrice: Int = getColumnIndexOrThrow(_stmt, "unitPrice")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfUnitCost: Int = getColumnIndexOrThrow(_stmt, "unitCost")
        val _columnIndexOfTotalCost: Int = getColumnIndexOrThrow(_stmt, "totalCost")
        val _result: MutableList<OrderItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOrderId: Long
          _tmpOrderId = _stmt.getLong(_columnIndexOfOrderId)
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpProductCode: String
          _tmpProductCode = _stmt.getText(_columnIndexOfProductCode)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpUnitPrice: Double
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpSubtotal: Double
          _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          val _tmpUnitCost: Double?
          if (_stmt.isNull(_columnIndexOfUnitCost)) {
            _tmpUnitCost = null
          } else {
            _tmpUnitCost = _stmt.getDouble(_columnIndexOfUnitCost)
          }
          val _tmpTotalCost: Double?
          if (_stmt.isNull(_columnIndexOfTotalCost)) {
            _tmpTotalCost = null
          } else {
            _tmpTotalCost = _stmt.getDouble(_columnIndexOfTotalCost)
          }
          _item = OrderItemEntity(_tmpId,_tmpOrderId,_tmpProductId,_tmpProductCode,_tmpProductName,_tmpUnitPrice,_tmpQuantity,_tmpSubtotal,_tmpUnitCost,_tmpTotalCost)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The time range is half-open, dateTime >= start and < end, so an order at exactly end falls
   * into the next range. Rows are grouped by code and name together, so one code that appears with
   * two names gives two rows. SUM over only NULL costs gives NULL, which COALESCE turns into 0.0.
   * For example, product A with subtotals 10, 20 and 5 and totalCosts 6, NULL and 3 gives revenue
   * 35, totalCost 9 and missingCostLines 1.
   */
  public override suspend fun getSalesSummary(
    start: Long,
    end: Long,
    status: String,
  ): List<ProductSalesRow> {
    val _sql: String = """
        |
        |        SELECT oi.productCode AS productCode, oi.productName AS productName,
        |               SUM(oi.quantity) AS quantitySold, SUM(oi.subtotal) AS totalRevenue,
        |               COALESCE(SUM(oi.totalCost), 0.0) AS totalCost,
        |               SUM(CASE WHEN oi.unitCost IS NULL OR oi.totalCost IS NULL THEN 1 ELSE 0 END) AS missingCostLines
        |        FROM order_items oi
        |        INNER JOIN orders o ON o.id = oi.orderId
        |        WHERE o.dateTime >= ? AND o.dateTime < ? AND o.status = ?
        |        GROUP BY oi.productCode, oi.productName
        |        ORDER BY totalRevenue DESC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, start)
        _argIndex = 2
        _stmt.bindLong(_argIndex, end)
        _argIndex = 3
        _stmt.bindText(_argIndex, status)
        // The SELECT aliases fix the result columns at positions 0 to 5, so these indices are
        // constants and must be changed if the column order in the query changes.
        val _columnIndexOfProductCode: Int = 0
        val _columnIndexOfProductName: Int = 1
        val _columnIndexOfQuantitySold: Int = 2
        val _columnIndexOfTotalRevenue: Int = 3
        val _columnIndexOfTotalCost: Int = 4
        val _columnIndexOfMissingCostLines: Int = 5
        val _result: MutableList<ProductSalesRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductSalesRow
          val _tmpProductCode: String
          _tmpProductCode = _stmt.getText(_columnIndexOfProductCode)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpQuantitySold: Double
          _tmpQuantitySold = _stmt.getDouble(_columnIndexOfQuantitySold)
          val _tmpTotalRevenue: Double
          _tmpTotalRevenue = _stmt.getDouble(_columnIndexOfTotalRevenue)
          val _tmpTotalCost: Double
          _tmpTotalCost = _stmt.getDouble(_columnIndexOfTotalCost)
          val _tmpMissingCostLines: Int
          // The CASE sum comes back as an integer, so it is read as a long and narrowed to Int.
          _tmpMissingCostLines = _stmt.getLong(_columnIndexOfMissingCostLines).toInt()
          _item = ProductSalesRow(_tmpProductCode,_tmpProductName,_tmpQuantitySold,_tmpTotalRevenue,_tmpTotalCost,_tmpMissingCostLines)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts sales only for products that are not deleted and still have stock. Equal quantities are
   * ordered by productId ascending, so the ranking is stable: if products 7 and 4 have both sold
   * 3.0, product 4 comes first. At most limit rows are returned.
   */
  public override fun observeTopSellers(
    start: Long,
    end: Long,
    status: String,
    limit: Int,
  ): Flow<List<TopProductRow>> {
    val _sql: String = """
        |
        |        SELECT oi.productId AS productId, SUM(oi.quantity) AS quantitySold
        |        FROM order_items oi
        |        INNER JOIN orders o ON o.id = oi.orderId
        |        INNER JOIN products p ON p.id = oi.productId
        |        WHERE o.dateTime >= ? AND o.dateTime < ? AND o.status = ?
        |          AND p.deletedAt IS NULL AND p.stock > 0
        |        GROUP BY oi.productId
        |        ORDER BY quantitySold DESC, oi.productId ASC
        |        LIMIT ?
        |        
        """.trimMargin()
    // The Flow reruns the query when order_items, orders or products is invalidated, so a stock
    // change or deletion of a product updates the list even if no sale took place.
    return createFlow(__db, false, arrayOf("order_items", "orders", "products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, start)
        _argIndex = 2
        _stmt.bindLong(_argIndex, end)
        _argIndex = 3
        _stmt.bindText(_argIndex, status)
        _argIndex = 4
        // SQLite binds whole numbers as 64-bit, so the Int limit is widened before it is bound.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfProductId: Int = 0
        val _columnIndexOfQuantitySold: Int = 1
        val _result: MutableList<TopProductRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: TopProductRow
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpQuantitySold: Double
          _tmpQuantitySold = _stmt.getDouble(_columnIndexOfQuantitySold)
          _item = TopProductRow(_tmpProductId,_tmpQuantitySold)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every order-item row inside a write transaction. A DELETE returns no rows, so a single
   * step executes it.
   */
  public override suspend fun deleteAllForRestore() {
    val _sql: String = "DELETE FROM order_items"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes only the lines of the given order. If no line matches, nothing changes and no error is
   * raised.
   */
  public override suspend fun deleteByOrderId(orderId: Long) {
    val _sql: String = "DELETE FROM order_items WHERE orderId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column maps to a Long, Double or String, so no type converters are required and the
     * list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
