/*
 * Implements the notice queries on a Room database with prepared SQLite statements. The two
 * observe methods return flows that rerun their SELECT whenever the notices table is invalidated.
 * sync and markAllRead run as suspending write transactions on one connection. One insert adapter,
 * built once in init, is shared by every sync call and carries the OR IGNORE rule that leaves
 * stored rows untouched. Reads map each row to a NoticeEntity by column name and turn SQL NULL
 * into null for version and readAt.
 */
package com.sytatro.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.sytatro.pos.data.local.entity.NoticeEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class NoticeDao_Impl(
  __db: RoomDatabase,
) : NoticeDao {
  /**
   * Every query and transaction below runs through this database; it is assigned once in init.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and used only by sync, to insert a whole list of notices.
   */
  private val __insertAdapterOfNoticeEntity: EntityInsertAdapter<NoticeEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfNoticeEntity = object : EntityInsertAdapter<NoticeEntity>() {
      /**
       * OR IGNORE keeps an already stored notice unchanged, so its readAt survives a later insert of
       * the same id.
       */
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `notices` (`id`,`title`,`body`,`category`,`version`,`publishedAt`,`readAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NoticeEntity) {
        // Bind positions 1 to 7 follow the column list in createQuery.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.body)
        statement.bindText(4, entity.category)
        val _tmpVersion: String? = entity.version
        // Nullable fields are bound as NULL explicitly. The same holds for readAt below.
        if (_tmpVersion == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpVersion)
        }
        statement.bindLong(6, entity.publishedAt)
        val _tmpReadAt: Long? = entity.readAt
        if (_tmpReadAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpReadAt)
        }
      }
    }
  }

  /**
   * Newest first, with id breaking ties: rows with publishedAt 200, 200 and 100 and ids 5, 9 and 7
   * come out as 9, 5, 7. The flow reruns after each write to notices, so both sync and markAllRead
   * push a fresh list.
   */
  public override fun observeAll(): Flow<List<NoticeEntity>> {
    val _sql: String = "SELECT * FROM notices ORDER BY publishedAt DESC, id DESC"
    return createFlow(__db, false, arrayOf("notices")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name once per run, so the mapping does not depend on
        // column order in the table; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "publishedAt")
        val _columnIndexOfReadAt: Int = getColumnIndexOrThrow(_stmt, "readAt")
        val _result: MutableList<NoticeEntity> = mutableListOf()
        // step returns false after the last row, so an empty table yields an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: NoticeEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpVersion: String?
          if (_stmt.isNull(_columnIndexOfVersion)) {
            _tmpVersion = null
          } else {
            _tmpVersion = _stmt.getText(_columnIndexOfVersion)
          }
          val _tmpPublishedAt: Long
          _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          val _tmpReadAt: Long?
          if (_stmt.isNull(_columnIndexOfReadAt)) {
            _tmpReadAt = null
          } else {
            _tmpReadAt = _stmt.getLong(_columnIndexOfReadAt)
          }
          _item = NoticeEntity(_tmpId,_tmpTitle,_tmpBody,_tmpCategory,_tmpVersion,_tmpPublishedAt,_tmpReadAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows whose readAt is NULL; markAllRead drives it to 0, and a sync that inserts rows
   * with a null readAt raises it.
   */
  public override fun observeUnreadCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM notices WHERE readAt IS NULL"
    return createFlow(__db, false, arrayOf("notices")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row, so this branch reads it; the long is narrowed to Int,
        // and the 0 fallback is not reached for this query.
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
  }

  /**
   * One write transaction: the rows whose id is not in [notices] are deleted (all of them for an
   * empty list), then the list is inserted with OR IGNORE, so stored rows keep their readAt.
   */
  public override suspend fun sync(notices: List<NoticeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    // With three notices the statement reads DELETE FROM notices WHERE id NOT IN (?,?,?). With
    // none, the parentheses stay empty, and SQLite treats NOT IN () as true for every row.
    _stringBuilder.append("DELETE FROM notices WHERE id NOT IN (")
    val _inputSize: Int = notices.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Placeholders are numbered from 1 in list order; a repeated id only repeats a value in the
      // list.
      for (_item in notices) {
        _stmt.bindLong(_argIndex, _item.id)
        _argIndex++
      }
      _stmt.step()
    }
    // Runs in the same transaction as the DELETE, so a failing insert rolls the deletion back too.
    // Because of OR IGNORE, a stored id whose title or body changed keeps its old text as well as
    // its readAt.
    __insertAdapterOfNoticeEntity.insert(_connection, notices)
  }

  /**
   * Example: readAt values null, 50 and null with now = 90 become 90, 50 and 90.
   */
  public override suspend fun markAllRead(now: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE notices SET readAt = ? WHERE readAt IS NULL"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, now)
      _stmt.step()
    }
  }

  /**
   * No type converters are needed; every column maps to a plain Long or String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
