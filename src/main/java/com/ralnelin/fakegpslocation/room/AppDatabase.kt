/*
 * Room database with the locations table of LocationItem, built lazily as one shared instance.
 */
package com.ralnelin.fakegpslocation.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [LocationItem::class], version = 1, exportSchema = false)
@TypeConverters(LocationItemConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun locationItemDao(): LocationItemDao

    companion object {
        /**
         * Volatile makes an instance written by one thread visible to the unlocked null check in
         * others.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
        fun getInstance(context: Context): AppDatabase? {
            if (INSTANCE == null) {
                synchronized(AppDatabase::class) {
                    // The second null check inside the lock stops two threads that both passed the
                    // first check from each building a database. The application context keeps the
                    // instance from holding an Activity, and allowMainThreadQueries lets DAO calls
                    // run on the UI thread.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java, "locations.db"
                    ).allowMainThreadQueries().build()
                }
            }
            return INSTANCE
        }

        fun destroyInstance() {
            // Only drops the reference without closing anything; the next getInstance builds a new
            // database.
            INSTANCE = null
        }
    }
}
