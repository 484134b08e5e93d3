package com.sytatro.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.sytatro.pos.data.local.entity.NoticeEntity

internal class NoticeInsertAdapter : EntityInsertAdapter<NoticeEntity>() {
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
