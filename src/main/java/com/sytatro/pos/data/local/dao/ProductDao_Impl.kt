/*
 * Implements product storage on a Room database, with soft deletion as its central rule: rows are
 * hidden by stamping deletedAt rather than removed, and the lookups for active products filter on
 * deletedAt IS NULL. Writes run as suspending write transactions through performSuspending, and
 * reads run as read-only calls. observeActive instead returns a flow that reruns whenever the
 * products table changes. Two adapters built once in init hold the shared INSERT OR ABORT and
 * UPDATE OR ABORT statements for single and bulk writes. Backup, restore, code existence checks,
 * updates by id, stock changes and soft deletes act on rows whatever their deletedAt.
 */
package com.sytatro.pos.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.sytatro.pos.data.local.entity.ProductEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ProductDao_Impl(
  __db: RoomDatabase,
) : ProductDao {
  /**
   * Shared by every method; assigned once in init.
   */
  private val __db: RoomDatabase

  /**
   * Used by insert and insertAll. With OR ABORT, a constraint violation such as a reused id throws
   * instead of replacing the stored row.
   */
  private val __insertAdapterOfProductEntity: EntityInsertAdapter<ProductEntity>

  /**
   * Used by update and updateAll. Every column, deletedAt and stock included, is overwritten from
   * the entity, so the entity must carry current values for all of them.
   */
  private val __updateAdapterOfProductEntity: EntityDeleteOrUpdateAdapter<ProductEntity>
  init {
    this.__db = __db
    // An id of 0 is bound as NULL so the database assigns the key; a clashing id aborts the insert.
    this.__insertAdapterOfProductEntity = object : EntityInsertAdapter<ProductEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `products` (`id`,`code`,`name`,`price`,`stock`,`deletedAt`,`cost`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.code)
        statement.bindText(3, entity.name)
        // Price and stock are bound as doubles, so fractional amounts such as 0.5 are kept.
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
    // Matches the row by id, so the entity must carry an existing id; if no row matches, nothing is
    // updated.
    this.__updateAdapterOfProductEntity = object : EntityDeleteOrUpdateAdapter<ProductEntity>() {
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
  }

  /**
   * Returns the inserted row's id; a clash throws, and nothing is written in that call.
   */
  public override suspend fun insert(entity: ProductEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfProductEntity.insertAndReturnId(_connection, entity)
    _result
  }

  /**
   * All entities go in one transaction and ids come back in list order; if any insert aborts, the
   * earlier ones from the same call are rolled back as well.
   */
  public override suspend fun insertAll(entities: List<ProductEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfProductEntity.insertAndReturnIdsList(_connection, entities)
    _result
  }

  /**
   * Runs the id-matched UPDATE in its own write transaction; the changed-row count from handle is
   * discarded.
   */
  public override suspend fun update(entity: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfProductEntity.handle(_connection, entity)
  }

  /**
   * Stamps deletedAt even on a row that is already soft-deleted, which replaces its earlier
   * timestamp. An unknown id changes nothing and raises no error.
   */
  public override suspend fun softDelete(id: Long, timestamp: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET deletedAt = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns how many rows the UPDATE changed; an empty set builds IN (), which matches no row, so
   * it returns 0.
   */
  public override suspend fun softDeleteByIds(ids: Set<Long>, timestamp: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE products SET deletedAt = ? WHERE id IN (")
    val _inputSize: Int = ids.size
    // With ids {3, 7} the SQL becomes UPDATE products SET deletedAt = ? WHERE id IN (?,?). The
    // timestamp takes slot 1, so ids start at slot 2.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, timestamp)
      var _argIndex: Int = 2
      for (_item in ids) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
      // Must run right after step on the same connection, because it reports the rows changed by
      // the latest statement. Example: ids {3, 7, 99} with no row 99 returns 2; rows that were
      // already deleted still count.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Codes are compared exactly, case included, unlike getByCode and countByCode, which use COLLATE
   * NOCASE; an empty list matches nothing and returns 0.
   */
  public override suspend fun softDeleteByCodes(codes: List<String>, timestamp: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE products SET deletedAt = ? WHERE code IN (")
    val _inputSize: Int = codes.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, timestamp)
      var _argIndex: Int = 2
      for (_item in codes) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * The UPDATE has no WHERE, so every row, already deleted or not, gets the same timestamp, and
   * the result is the table's full row count.
   */
  public override suspend fun softDeleteAll(timestamp: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET deletedAt = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timestamp)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  public override fun observeActive(query: String): Flow<List<ProductEntity>> {
    // One search text feeds all three placeholders. Query "ab" keeps a product named "Slab" or
    // coded "AB-1", since SQLite's LIKE ignores ASCII case. An empty query passes every
    // non-deleted row, and a % or _ in the query acts as a wildcard. At most 500 rows are
    // returned, lowest ids first.
    val _sql: String = """
        |
        |        SELECT * FROM products
        |        WHERE deletedAt IS NULL
        |        AND (? = '' OR name LIKE '%' || ? || '%' OR code LIKE '%' || ? || '%')
        |        ORDER BY id ASC
        |        LIMIT 500
        |
        """.trimMargin()
    // Watches only the products table, so the flow re-emits after any write to it, soft deletes
    // and stock changes included.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Slot 1 feeds the empty-query test and slots 2 and 3 the name and code patterns; all
        // three must receive the same text.
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _result: MutableList<ProductEntity> = mutableListOf()
        // Rows are mapped in the ORDER BY id order, so the list is ascending by id.
        while (_stmt.step()) {
          val _item: ProductEntity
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
          // ProductEntity takes its values by position, so this order must match its constructor.
          _item = ProductEntity(_tmpId,_tmpCode,_tmpName,_tmpPrice,_tmpStock,_tmpDeletedAt,_tmpCost)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same filter and cap as observeActive with no search: at most 500 non-deleted rows by ascending
   * id, read once instead of observed.
   */
  public override suspend fun getAllActive(): List<ProductEntity> {
    val _sql: String = "SELECT * FROM products WHERE deletedAt IS NULL ORDER BY id ASC LIMIT 500"
    // The arguments true, false mean a read-only call with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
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
          _item = ProductEntity(_tmpId,_tmpCode,_tmpName,_tmpPrice,_tmpStock,_tmpDeletedAt,_tmpCost)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null both for a missing id and for a soft-deleted one, so the two cases look the same
   * to the caller.
   */
  public override suspend fun getById(id: Long): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE id = ? AND deletedAt IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _result: ProductEntity?
        if (_stmt.step()) {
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
          _result = ProductEntity(_tmpId,_tmpCode,_tmpName,_tmpPrice,_tmpStock,_tmpDeletedAt,_tmpCost)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts non-deleted products whose code equals the given one ignoring case, so "gp7" clashes
   * with "GP7". Passing the row's own id as excludingId leaves that row out, so an unchanged code
   * on edit counts 0; null counts every match.
   */
  public override suspend fun countByCode(code: String, excludingId: Long?): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM products WHERE code = ? COLLATE NOCASE AND deletedAt IS NULL AND (? IS NULL OR id != ?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, code)
      _argIndex = 2
      // excludingId fills slots 2 and 3. When it is null, ? IS NULL is true and the id test is
      // skipped; the NULL must really be bound, because id != NULL is never true.
      if (excludingId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, excludingId)
      }
      _argIndex = 3
      if (excludingId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, excludingId)
      }
      val _result: Int
      // COUNT(*) returns one row even with no matches, so the result is that row's value narrowed
      // to Int.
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

  /**
   * Matches code ignoring case among non-deleted rows. If several match, LIMIT 1 returns one of
   * them, and no ORDER BY decides which.
   */
  public override suspend fun getByCode(code: String): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE code = ? COLLATE NOCASE AND deletedAt IS NULL LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, code)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _result: ProductEntity?
        if (_stmt.step()) {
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
          _result = ProductEntity(_tmpId,_tmpCode,_tmpName,_tmpPrice,_tmpStock,_tmpDeletedAt,_tmpCost)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exact, case-sensitive match. An empty list yields no rows, a code given twice still returns
   * its product once, and the row order does not follow the order of codes.
   */
  public override suspend fun getByCodes(codes: List<String>): List<ProductEntity> = performSuspending(__db, true, false) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM products WHERE code IN (")
    val _inputSize: Int = codes.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // The deletedAt filter comes after the closing parenthesis, so it is ANDed with the whole IN
    // list.
    _stringBuilder.append(") AND deletedAt IS NULL")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Each code takes its own slot, from 1 upward in list order.
      for (_item in codes) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
      val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
      val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
      val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
      val _result: MutableList<ProductEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: ProductEntity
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
        _item = ProductEntity(_tmpId,_tmpCode,_tmpName,_tmpPrice,_tmpStock,_tmpDeletedAt,_tmpCost)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same shape as getByCodes, keyed on id: missing and soft-deleted ids are absent from the
   * result, so it can be shorter than ids.
   */
  public override suspend fun getByIds(ids: List<Long>): List<ProductEntity> = performSuspending(__db, true, false) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM products WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND deletedAt IS NULL")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item in ids) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
      val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
      val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
      val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
      val _result: MutableList<ProductEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: ProductEntity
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
        _item = ProductEntity(_tmpId,_tmpCode,_tmpName,_tmpPrice,_tmpStock,_tmpDeletedAt,_tmpCost)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Names are matched exactly and case-sensitively; two active products that share a name are both
   * returned.
   */
  public override suspend fun getByNames(names: List<String>): List<ProductEntity> = performSuspending(__db, true, false) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM products WHERE name IN (")
    val _inputSize: Int = names.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND deletedAt IS NULL")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item in names) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
      val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
      val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
      val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
      val _result: MutableList<ProductEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: ProductEntity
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
        _item = ProductEntity(_tmpId,_tmpCode,_tmpName,_tmpPrice,_tmpStock,_tmpDeletedAt,_tmpCost)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Subtracts with no lower bound and no deletedAt filter: stock 2.0 with quantity 3.5 stores
   * -1.5. An unknown id changes nothing.
   */
  public override suspend fun decrementStock(id: Long, quantity: Double): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET stock = stock - ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindDouble(_argIndex, quantity)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Mirror of decrementStock: stock 1.5 plus quantity 2.0 stores 3.5, and a negative quantity
   * subtracts.
   */
  public override suspend fun incrementStock(id: Long, quantity: Double): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET stock = stock + ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindDouble(_argIndex, quantity)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * SUBSTR from position 3 drops the first two characters, and CAST keeps the leading digits:
   * GP0042 gives 42, GP12A gives 12 and GPX gives 0. LIKE ignores case, so lower-case gp codes
   * count too.
   */
  public override suspend fun maxGeneratedCodeNumber(): Long? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT MAX(CAST(SUBSTR(code, 3) AS INTEGER)) FROM products WHERE code LIKE 'GP%' AND deletedAt IS NULL"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: Long?
      if (_stmt.step()) {
        val _tmp: Long?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0)
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Unlike the other code lookups, this one ignores deletedAt, so codes of soft-deleted products
   * count as existing. Matching is exact and case-sensitive, and codes come back as stored.
   */
  public override suspend fun findExistingCodes(codes: List<String>): List<String> = performSuspending(__db, true, false) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT code FROM products WHERE code IN (")
    val _inputSize: Int = codes.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item in codes) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        val _item: String
        _item = _stmt.getText(0)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns every row, soft-deleted ones included with their deletedAt kept, by ascending id and
   * without the 500-row cap.
   */
  public override suspend fun getAllForBackup(): List<ProductEntity> {
    val _sql: String = "SELECT * FROM products ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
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
          _item = ProductEntity(_tmpId,_tmpCode,_tmpName,_tmpPrice,_tmpStock,_tmpDeletedAt,_tmpCost)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Hard-deletes every row, soft-deleted ones too, and commits in its own transaction, apart from
   * any insert that follows.
   */
  public override suspend fun deleteAllForRestore(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM products"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * All entities are updated in one write transaction, each matched by id; if one aborts, the
   * whole batch rolls back.
   */
  public override suspend fun updateAll(entities: List<ProductEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfProductEntity.handleMultiple(_connection, entities)
  }

  /**
   * No type converters are needed; every column maps to a Long, String or Double.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
