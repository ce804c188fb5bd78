/*
 * Keeps captures as a local outbox: rows are stored unsent, read oldest first, marked sent with
 * the server id, then pruned.
 */
package com.lorlavo.camera.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AttendanceDao {
    /**
     * Reinserting an existing clientSubmissionId overwrites the whole row, including its sent
     * state.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(capture: AttendanceCaptureEntity)

    @Query("SELECT * FROM attendance_captures WHERE sent = 0 ORDER BY createdAtEpochMs ASC")
    suspend fun pending(): List<AttendanceCaptureEntity>

    @Query("SELECT COUNT(*) FROM attendance_captures WHERE sent = 0")
    suspend fun pendingCount(): Int

    @Query(
        "UPDATE attendance_captures SET sent = 1, serverId = :serverId, sentAtEpochMs = :sentAt WHERE clientSubmissionId = :clientSubmissionId",
    )
    suspend fun markSent(clientSubmissionId: String, serverId: Long, sentAt: Long)

    /**
     * Only sent rows older than the cutoff go; unsent rows, and any with null sentAtEpochMs, stay.
     */
    @Query("DELETE FROM attendance_captures WHERE sent = 1 AND sentAtEpochMs < :beforeEpochMs")
    suspend fun deleteSentBefore(beforeEpochMs: Long)
}
