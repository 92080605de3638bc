/*
 * Room access to task_table. The reads meant for screens return LiveData, which Room runs again
 * whenever task_table changes, so observers see every insert, delete and check. getTaskById and
 * the writes return their result directly, blocking the calling thread. Lists by date come
 * ascending by dueDate; the completed list comes newest-modified first.
 */
package io.renlera.todolist.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Date;
import java.util.List;

@Dao
public interface TaskDao {

    @Query("SELECT * FROM task_table ORDER BY dueDate")
    LiveData<List<TaskEntity>> getAllTasks();

    @Query("SELECT * FROM task_table WHERE listId = :listId ORDER BY dueDate")
    LiveData<List<TaskEntity>> getAllTasksFromListByDate(int listId);

    /**
     * Highest position first, the order in which TaskAdapter numbers a list.
     */
    @Query("SELECT * FROM task_table WHERE listId = :listId ORDER BY position DESC")
    LiveData<List<TaskEntity>> getAllTasksFromListByPosition(int listId);

    /**
     * The pattern goes to LIKE unchanged, so the caller supplies any % wildcards around a tag id
     * in the comma-separated tags column.
     */
    @Query("SELECT * FROM task_table WHERE tags LIKE :pattern ORDER BY dueDate")
    LiveData<List<TaskEntity>> getAllTasksFromTag(String pattern);

    @Query("SELECT * FROM task_table WHERE priority = :priority ORDER BY dueDate")
    LiveData<List<TaskEntity>> getAllTasksFromPriority(int priority);

    /**
     * observedEntities makes this LiveData refresh when task_table changes; the query must select
     * whole task_table rows.
     */
    @RawQuery(observedEntities = TaskEntity.class)
    LiveData<List<TaskEntity>> getTasksFromQuery(SupportSQLiteQuery query);

    @Query("SELECT * FROM task_table WHERE checked = 1 ORDER BY modifiedDate DESC")
    LiveData<List<TaskEntity>> getAllCompletedTasks();

    /**
     * BETWEEN includes both ends, so a task due exactly at start or at end is returned.
     */
    @Query("SELECT * FROM task_table WHERE dueDate BETWEEN :start AND :end ORDER BY dueDate")
    LiveData<List<TaskEntity>> getTasksFromDate(Date start, Date end);

    @Query("SELECT * FROM task_table WHERE id = :id")
    TaskEntity getTaskById(int id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertTask(TaskEntity task);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<TaskEntity> tasks);

    @Delete
    void deleteTask(TaskEntity task);

    /**
     * Removes only the checked tasks of one list; its open tasks stay.
     */
    @Query("DELETE FROM task_table WHERE listId = :listId AND checked = 1")
    void deleteCompletedTask(int listId);

    /**
     * Open tasks only (checked = 0), counted across every list.
     */
    @Query("SELECT COUNT(*) FROM task_table WHERE checked = 0")
    LiveData<Integer> getCount();

    @Query("SELECT COUNT(*) FROM task_table WHERE checked = 0 AND listId = :listId")
    LiveData<Integer> getCountFromList(int listId);

    @Query("SELECT COUNT(*) FROM task_table WHERE checked = 0 AND priority = :priority")
    LiveData<Integer> getCountFromPriority(int priority);

    /**
     * The query must return a single count column.
     */
    @RawQuery(observedEntities = TaskEntity.class)
    LiveData<Integer> getCountFromQuery(SupportSQLiteQuery query);
}
