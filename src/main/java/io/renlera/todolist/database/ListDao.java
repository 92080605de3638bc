/*
 * Room access to list_table: reading lists in position order, all or for one group, and writing or
 * deleting them.
 */
package io.renlera.todolist.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ListDao {

    /**
     * Ordered by position alone, so lists of different groups with equal positions interleave;
     * callers split them by group id.
     */
    @Query("SELECT * FROM list_table ORDER BY position")
    LiveData<List<ListEntity>> getAllListsOrderByPosition();

    @Query("SELECT * FROM list_table WHERE groupId = :groupId ORDER BY position")
    LiveData<List<ListEntity>> getAllListsFromGroup(int groupId);

    /**
     * REPLACE overwrites the row with the same id, so the same call both adds and moves lists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertList(ListEntity list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllList(List<ListEntity> lists);

    @Delete
    void deleteList(ListEntity list);
}
