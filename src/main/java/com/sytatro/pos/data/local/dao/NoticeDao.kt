/*
 * Declares the notice queries: a newest-first list and an unread count as flows that re-emit when
 * notices change, a transactional list sync, and one call that stamps every unread notice as read.
 */
package com.sytatro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.sytatro.pos.data.local.entity.NoticeEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NoticeDao {

    @Query("SELECT * FROM notices ORDER BY publishedAt DESC, id DESC")
    fun observeAll(): Flow<List<NoticeEntity>>

    @Query("SELECT COUNT(*) FROM notices WHERE readAt IS NULL")
    fun observeUnreadCount(): Flow<Int>

    /**
     * Replaces the cached list with [notices]: rows whose id is gone are deleted, new ones are
     * inserted, and rows already stored keep their readAt (INSERT OR IGNORE).
     */
    @Transaction
    suspend fun sync(notices: List<NoticeEntity>)

    /**
     * Only unread rows are stamped, so a notice read earlier keeps its first readAt.
     */
    @Query("UPDATE notices SET readAt = :now WHERE readAt IS NULL")
    suspend fun markAllRead(now: Long)
}
