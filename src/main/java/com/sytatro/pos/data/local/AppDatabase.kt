/*
 * Declares the Room schema with six entity tables and one accessor per DAO. It hands out a single
 * shared database through getInstance. Callers reach every table through the DAO methods on that
 * one object.
 */
package com.sytatro.pos.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.sytatro.pos.data.local.dao.CartDao
import com.sytatro.pos.data.local.dao.ExpenseDao
import com.sytatro.pos.data.local.dao.NoticeDao
import com.sytatro.pos.data.local.dao.OrderDao
import com.sytatro.pos.data.local.dao.OrderItemDao
import com.sytatro.pos.data.local.dao.ProductDao
import com.sytatro.pos.data.local.entity.CartItemEntity
import com.sytatro.pos.data.local.entity.ExpenseEntity
import com.sytatro.pos.data.local.entity.NoticeEntity
import com.sytatro.pos.data.local.entity.OrderEntity
import com.sytatro.pos.data.local.entity.OrderItemEntity
import com.sytatro.pos.data.local.entity.ProductEntity

/**
 * The app's Room database. AppDatabase_Impl is checked in beside it, as there is no Room
 * annotation processor in this build.
 */
@Database(
    entities = [
        ProductEntity::class,
        OrderEntity::class,
        OrderItemEntity::class,
        CartItemEntity::class,
        ExpenseEntity::class,
        NoticeEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Schema version is 1 and no schema file is exported. Any change to an entity's columns therefore
 * needs a version bump and a migration, or the open-time schema check will fail.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao
    abstract fun orderDao(): OrderDao
    abstract fun orderItemDao(): OrderItemDao
    abstract fun cartDao(): CartDao
    abstract fun expenseDao(): ExpenseDao
    abstract fun noticeDao(): NoticeDao

    companion object {
        /**
         * Renaming this opens a different, empty database file.
         */
        private const val DATABASE_NAME = "sytatro.db"

        /**
         * Volatile lets a thread that skips the lock still see an instance fully published by
         * another thread.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /** One instance per process, built on the application context. */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // A second check under the lock stops two threads that both saw null from building
                // two databases.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DATABASE_NAME,
                ).build().also { instance = it }
            }
    }
}
