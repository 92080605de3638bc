/*
 * Room access to group_table: reading groups by position, writing them with replace on an id
 * clash, and deleting by entity or id.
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
public interface GroupDao {

    /**
     * Seeded group 1 has position 0 and new groups get 1 or more, so it sorts first.
     */
    @Query("SELECT * FROM group_table ORDER BY position")
    LiveData<List<GroupEntity>> getAllGroupsOrderByPosition();

    /**
     * REPLACE: a group with an existing id overwrites that row, which renames and reorders rely
     * on.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertGroup(GroupEntity group);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllGroup(List<GroupEntity> groups);

    @Delete
    void deleteGroup(GroupEntity group);

    /**
     * Deletes by id only; lists that name the group are not changed here.
     */
    @Query("DELETE FROM group_table WHERE id = :id")
    void deleteGroupById(int id);
}
