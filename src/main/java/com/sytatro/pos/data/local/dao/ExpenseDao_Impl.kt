/*
 * Implements ExpenseDao on the expenses table through prepared SQLite statements run by
 * performSuspending or createFlow. Writes run in a transaction and one-shot reads run read-only.
 * The one flow re-queries whenever the expenses table changes. Each read binds its arguments,
 * looks up column indices by name, and maps every row positionally into ExpenseEntity. The insert
 * adapter is shared by insertExpense and insertAll, so both keep the same id rule.
 * getAllForBackup, deleteAllForRestore and insertAll cover taking and restoring a full copy of the
 * table.
 */
package com.sytatro.pos.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.sytatro.pos.data.local.entity.ExpenseEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ExpenseDao_Impl(
  __db: RoomDatabase,
) : ExpenseDao {
  /**
   * Database that every query and transaction here runs against.
   */
  private val __db: RoomDatabase

  /**
   * Reusable insert statement builder, shared by the single insert and the batch insert.
   */
  private val __insertAdapterOfExpenseEntity: EntityInsertAdapter<ExpenseEntity>

  private val __updateAdapterOfExpenseEntity: EntityDeleteOrUpdateAdapter<ExpenseEntity>
  init {
    this.__db = __db
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id. Any
    // other id is stored as given, and OR REPLACE overwrites a row that already has it. For
    // example, id 0 gets a new id, while id 7 replaces row 7.
    this.__insertAdapterOfExpenseEntity = object : EntityInsertAdapter<ExpenseEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `expenses` (`id`,`date`,`category`,`amount`,`description`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ExpenseEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.date)
        statement.bindText(3, entity.category)
        statement.bindDouble(4, entity.amount)
        statement.bindText(5, entity.description)
      }
    }
    this.__updateAdapterOfExpenseEntity = object : EntityDeleteOrUpdateAdapter<ExpenseEntity>() {
      // The id is bound twice, at 1 and 6, so the row is both matched and rewritten by entity.id.
      // If no row has that id, nothing changes.
      protected override fun createQuery(): String = "UPDATE OR ABORT `expenses` SET `id` = ?,`date` = ?,`category` = ?,`amount` = ?,`description` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ExpenseEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.date)
        statement.bindText(3, entity.category)
        statement.bindDouble(4, entity.amount)
        statement.bindText(5, entity.description)
        statement.bindLong(6, entity.id)
      }
    }
  }

  /**
   * Returns the rowid of the inserted or replacing row, which is the new id when 0 was passed.
   */
  public override suspend fun insertExpense(expense: ExpenseEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfExpenseEntity.insertAndReturnId(_connection, expense)
    _result
  }

  public override suspend fun updateExpense(expense: ExpenseEntity): Int = performSuspending(__db, false, true) { _connection ->
    var _result: Int = 0
    // The result is the count of rows the update touched: 1, or 0 when the id is absent.
    _result += __updateAdapterOfExpenseEntity.handle(_connection, expense)
    _result
  }

  /**
   * Runs the delete in a write transaction.
   */
  public override suspend fun deleteExpense(id: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM expenses WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      // changes() is read right after step, so the result is 1 when the id existed and 0
      // otherwise. The finally block closes the statement even if step throws.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * createFlow registers on the expenses table and reruns this query after every change there,
   * emitting the whole list again each time. Rows for the given date come newest id first.
   */
  public override fun observeByDate(date: String): Flow<List<ExpenseEntity>> {
    val _sql: String = "SELECT * FROM expenses WHERE date = ? ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        // Indices are looked up by name, so the mapping does not depend on column order. A missing
        // column throws instead of reading wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          // The constructor is called by position, so this order must follow ExpenseEntity's
          // parameters: id, date, category, amount, description.
          _item = ExpenseEntity(_tmpId,_tmpDate,_tmpCategory,_tmpAmount,_tmpDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the same query as observeByDate, run read-only outside a write transaction.
   */
  public override suspend fun getByDate(date: String): List<ExpenseEntity> {
    val _sql: String = "SELECT * FROM expenses WHERE date = ? ORDER BY id DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          _item = ExpenseEntity(_tmpId,_tmpDate,_tmpCategory,_tmpAmount,_tmpDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getByRange(startDate: String, endDate: String): List<ExpenseEntity> {
    // BETWEEN includes both ends, so equal start and end dates return that one day. date is TEXT
    // and compares as text, so the range follows the calendar only when stored dates are
    // fixed-width year-month-day strings.
    val _sql: String = "SELECT * FROM expenses WHERE date BETWEEN ? AND ? ORDER BY date ASC, id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, startDate)
        _argIndex = 2
        _stmt.bindText(_argIndex, endDate)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          _item = ExpenseEntity(_tmpId,_tmpDate,_tmpCategory,_tmpAmount,_tmpDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllForBackup(): List<ExpenseEntity> {
    // Ascending id order keeps a backup's rows in insertion order.
    val _sql: String = "SELECT * FROM expenses ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          _item = ExpenseEntity(_tmpId,_tmpDate,_tmpCategory,_tmpAmount,_tmpDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table in a write transaction. With AUTOINCREMENT, SQLite does not reuse ids that
   * were handed out before the delete.
   */
  public override suspend fun deleteAllForRestore(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM expenses"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * The whole list goes in one transaction, so a failure leaves none of it inserted. Non-zero ids
   * are kept by the insert query, so rows from getAllForBackup return with their original ids.
   */
  public override suspend fun insertAll(expenses: List<ExpenseEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExpenseEntity.insert(_connection, expenses)
  }

  public companion object {
    /**
     * No type converters are needed, since every column maps to a plain Long, String or Double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
