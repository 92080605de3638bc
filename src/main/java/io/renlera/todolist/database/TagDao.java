/*
 * Room queries and writes for tag_table: an observable list ordered by id, a blocking lookup by
 * id, inserts that overwrite any row with the same primary key, and delete.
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
public interface TagDao {

    @Query("SELECT * FROM tag_table ORDER BY id")
    LiveData<List<TagEntity>> getAllTags();

    @Query("SELECT * FROM tag_table WHERE id = :id")
    TagEntity getTagById(int id);

    /**
     * Returns the row id of the inserted tag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertTag(TagEntity tag);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllTag(List<TagEntity> tags);

    @Delete
    void deleteTag(TagEntity tag);
}
