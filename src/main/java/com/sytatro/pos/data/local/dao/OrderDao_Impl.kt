package com.sytatro.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.sytatro.pos.data.local.entity.OrderEntity
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["RedundantVisibilityModifier", "UNCHECKED_CAST", "DEPRECATION"])
class OrderDao_Impl(
  __db: RoomDatabase,
) : OrderDao {
  private val db: RoomDatabase

  private val __insertAdapterOfOrderEntity: EntityInsertAdapter<OrderEntity>
  init {
    this.db = __db
    this.__insertAdapterOfOrderEntity = object : EntityInsertAdapter<OrderEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `orders` (`id`,`dateTime`,`subtotal`,`total`,`status`,`cashierName`,`paymentMethod`,`amountPaid`,`buyerName`,`buyerId`,`bankReference`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OrderEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.dateTime)
        statement.bindDouble(3, entity.subtotal)
        statement.bindDouble(4, entity.total)
        statement.bindText(5, entity.status)
        statement.bindText(6, entity.cashierName)
        statement.bindText(7, entity.paymentMethod)
        statement.bindDouble(8, entity.amountPaid)
        statement.bindText(9, entity.buyerName)
        statement.bindText(10, entity.buyerId)
        statement.bindText(11, entity.bankReference)
      }
    }
  }

  public override suspend fun insertOrder(entity: OrderEntity): Long = performSuspending(db, false, true) { _connection ->
    __insertAdapterOfOrderEntity.insertAndReturnId(_connection, entity)
  }

  public override fun observeSummariesByDateRange(start: Long, end: Long): Flow<List<OrderSummaryRow>> {
    val _sql: String = """
        |
        |        SELECT o.id AS id, o.dateTime AS dateTime, o.total AS total, o.status AS status,
        |               (SELECT COALESCE(SUM(oi.quantity), 0) FROM order_items oi WHERE oi.orderId = o.id) AS itemCount
        |        FROM orders o
        |        WHERE o.dateTime >= ? AND o.dateTime < ?
        |        ORDER BY o.dateTime DESC
        |        
        """.trimMargin()
    return createFlow(db, false, arrayOf("order_items", "orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, start)
        _argIndex = 2
        _stmt.bindLong(_argIndex, end)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfDateTime: Int = 1
        val _columnIndexOfTotal: Int = 2
        val _columnIndexOfStatus: Int = 3
        val _columnIndexOfItemCount: Int = 4
        val _result: MutableList<OrderSummaryRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderSummaryRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDateTime: Long
          _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpItemCount: Int
          _tmpItemCount = _stmt.getLong(_columnIndexOfItemCount).toInt()
          _item = OrderSummaryRow(_tmpId,_tmpDateTime,_tmpTotal,_tmpStatus,_tmpItemCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // Total row count over the sales tables; emits again whenever any of them changes.
  public override fun observeCambiosEnVentas(): Flow<Long> {
    val _sql: String = "SELECT (SELECT COUNT(*) FROM orders) + (SELECT COUNT(*) FROM order_items) + (SELECT COUNT(*) FROM expenses)"
    return createFlow(db, false, arrayOf("orders", "order_items", "expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countOrders(
    start: Long,
    end: Long,
    status: String,
  ): Int = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM orders WHERE dateTime >= ? AND dateTime < ? AND status = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, start)
      _argIndex = 2
      _stmt.bindLong(_argIndex, end)
      _argIndex = 3
      _stmt.bindText(_argIndex, status)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun sumTotal(
    start: Long,
    end: Long,
    status: String,
  ): Double = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(SUM(total), 0.0) FROM orders WHERE dateTime >= ? AND dateTime < ? AND status = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, start)
      _argIndex = 2
      _stmt.bindLong(_argIndex, end)
      _argIndex = 3
      _stmt.bindText(_argIndex, status)
      val _result: Double
      if (_stmt.step()) {
        val _tmp: Double
        _tmp = _stmt.getDouble(0)
        _result = _tmp
      } else {
        _result = 0.0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun sumTotalByPaymentMethod(
    start: Long,
    end: Long,
    status: String,
    method: String,
  ): Double = performSuspending(db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(total), 0.0) FROM orders
        |        WHERE dateTime >= ? AND dateTime < ? AND status = ? AND paymentMethod = ?
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, start)
      _argIndex = 2
      _stmt.bindLong(_argIndex, end)
      _argIndex = 3
      _stmt.bindText(_argIndex, status)
      _argIndex = 4
      _stmt.bindText(_argIndex, method)
      val _result: Double
      if (_stmt.step()) {
        val _tmp: Double
        _tmp = _stmt.getDouble(0)
        _result = _tmp
      } else {
        _result = 0.0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getSalesPoints(
    start: Long,
    end: Long,
    status: String,
  ): List<SalesPointRow> = performSuspending(db, true, false) { _connection ->
    val _sql: String = """
        |
        |        SELECT dateTime, total FROM orders
        |        WHERE dateTime >= ? AND dateTime < ? AND status = ?
        |        ORDER BY dateTime ASC
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, start)
      _argIndex = 2
      _stmt.bindLong(_argIndex, end)
      _argIndex = 3
      _stmt.bindText(_argIndex, status)
      val _columnIndexOfDateTime: Int = 0
      val _columnIndexOfTotal: Int = 1
      val _result: MutableList<SalesPointRow> = mutableListOf()
      while (_stmt.step()) {
        val _item: SalesPointRow
        val _tmpDateTime: Long
        _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
        val _tmpTotal: Double
        _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
        _item = SalesPointRow(_tmpDateTime,_tmpTotal)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getAllForBackup(): List<OrderEntity> = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM orders ORDER BY id ASC"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
      val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
      val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
      val _columnIndexOfCashierName: Int = getColumnIndexOrThrow(_stmt, "cashierName")
      val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
      val _columnIndexOfAmountPaid: Int = getColumnIndexOrThrow(_stmt, "amountPaid")
      val _columnIndexOfBuyerName: Int = getColumnIndexOrThrow(_stmt, "buyerName")
      val _columnIndexOfBuyerId: Int = getColumnIndexOrThrow(_stmt, "buyerId")
      val _columnIndexOfBankReference: Int = getColumnIndexOrThrow(_stmt, "bankReference")
      val _result: MutableList<OrderEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: OrderEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpDateTime: Long
        _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
        val _tmpSubtotal: Double
        _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
        val _tmpTotal: Double
        _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
        val _tmpStatus: String
        _tmpStatus = _stmt.getText(_columnIndexOfStatus)
        val _tmpCashierName: String
        _tmpCashierName = _stmt.getText(_columnIndexOfCashierName)
        val _tmpPaymentMethod: String
        _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
        val _tmpAmountPaid: Double
        _tmpAmountPaid = _stmt.getDouble(_columnIndexOfAmountPaid)
        val _tmpBuyerName: String
        _tmpBuyerName = _stmt.getText(_columnIndexOfBuyerName)
        val _tmpBuyerId: String
        _tmpBuyerId = _stmt.getText(_columnIndexOfBuyerId)
        val _tmpBankReference: String
        _tmpBankReference = _stmt.getText(_columnIndexOfBankReference)
        _item = OrderEntity(_tmpId,_tmpDateTime,_tmpSubtotal,_tmpTotal,_tmpStatus,_tmpCashierName,_tmpPaymentMethod,_tmpAmountPaid,_tmpBuyerName,_tmpBuyerId,_tmpBankReference)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insertAllForRestore(entities: List<OrderEntity>) {
    performSuspending(db, false, true) { _connection ->
      __insertAdapterOfOrderEntity.insert(_connection, entities)
    }
  }

  public override suspend fun deleteAllForRestore() {
    val _sql: String = "DELETE FROM orders"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): OrderEntity? = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM orders WHERE id = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
      val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
      val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
      val _columnIndexOfCashierName: Int = getColumnIndexOrThrow(_stmt, "cashierName")
      val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
      val _columnIndexOfAmountPaid: Int = getColumnIndexOrThrow(_stmt, "amountPaid")
      val _columnIndexOfBuyerName: Int = getColumnIndexOrThrow(_stmt, "buyerName")
      val _columnIndexOfBuyerId: Int = getColumnIndexOrThrow(_stmt, "buyerId")
      val _columnIndexOfBankReference: Int = getColumnIndexOrThrow(_stmt, "bankReference")
      val _result: OrderEntity?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpDateTime: Long
        _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
        val _tmpSubtotal: Double
        _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
        val _tmpTotal: Double
        _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
        val _tmpStatus: String
        _tmpStatus = _stmt.getText(_columnIndexOfStatus)
        val _tmpCashierName: String
        _tmpCashierName = _stmt.getText(_columnIndexOfCashierName)
        val _tmpPaymentMethod: String
        _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
        val _tmpAmountPaid: Double
        _tmpAmountPaid = _stmt.getDouble(_columnIndexOfAmountPaid)
        val _tmpBuyerName: String
        _tmpBuyerName = _stmt.getText(_columnIndexOfBuyerName)
        val _tmpBuyerId: String
        _tmpBuyerId = _stmt.getText(_columnIndexOfBuyerId)
        val _tmpBankReference: String
        _tmpBankReference = _stmt.getText(_columnIndexOfBankReference)
        _result = OrderEntity(_tmpId,_tmpDateTime,_tmpSubtotal,_tmpTotal,_tmpStatus,_tmpCashierName,_tmpPaymentMethod,_tmpAmountPaid,_tmpBuyerName,_tmpBuyerId,_tmpBankReference)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteOrder(id: Long): Int = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM orders WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
