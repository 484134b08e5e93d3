/*
 * Room DAO for the expenses table: single-row insert, update and delete, reads by exact date,
 * reads by date range, and backup. deleteAllForRestore empties the table and insertAll refills it.
 * With REPLACE, a row with the same key is overwritten.
 */
package com.sytatro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sytatro.pos.data.local.entity.ExpenseEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ExpenseDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertExpense(expense: ExpenseEntity): Long

    @Update
    suspend fun updateExpense(expense: ExpenseEntity): Int

    @Query("DELETE FROM expenses WHERE id = :id")
    suspend fun deleteExpense(id: Long): Int

    @Query("SELECT * FROM expenses WHERE date = :date ORDER BY id DESC")
    fun observeByDate(date: String): Flow<List<ExpenseEntity>>

    @Query("SELECT * FROM expenses WHERE date = :date ORDER BY id DESC")
    suspend fun getByDate(date: String): List<ExpenseEntity>

    /**
     * BETWEEN compares date strings as text and includes both ends. It follows calendar order only
     * for a fixed-width, year-first format such as yyyy-MM-dd.
     */
    @Query("SELECT * FROM expenses WHERE date BETWEEN :startDate AND :endDate ORDER BY date ASC, id ASC")
    suspend fun getByRange(startDate: String, endDate: String): List<ExpenseEntity>

    @Query("SELECT * FROM expenses ORDER BY id ASC")
    suspend fun getAllForBackup(): List<ExpenseEntity>

    @Query("DELETE FROM expenses")
    suspend fun deleteAllForRestore()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(expenses: List<ExpenseEntity>)
}
