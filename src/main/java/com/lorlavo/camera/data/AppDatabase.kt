/*
 * Declares the Room database of employees and attendance captures, with one DAO accessor for each
 * and one instance per process.
 */
package com.lorlavo.camera.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [EmployeeEntity::class, AttendanceCaptureEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun attendance(): AttendanceDao

    abstract fun employees(): EmployeeDao

    companion object {
        /**
         * Volatile plus the second null check inside synchronized makes concurrent first calls
         * build just one database; the application context keeps no activity alive.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * One database per process; Room finds the generated AppDatabase_Impl by name.
         */
        fun get(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "lorlavo.db")
                .build().also { instance = it }
        }
    }
}
