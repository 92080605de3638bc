package io.renlera.todolist.database;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import io.renlera.todolist.preferences.Preferences;

import java.util.Date;
import java.util.List;

/**
 * The one access point to the database. Reads return LiveData, except getTaskById and getTagById,
 * which must run off the main thread. Writes run at once on the calling thread.
 */
public class AppRepository {
    private static AppRepository instance;
    private final AppDatabase mDb;

    public static synchronized AppRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AppRepository(context);
        }
        return instance;
    }

    private AppRepository(Context context) {
        mDb = AppDatabase.build(context);
    }

    // Tasks

    public LiveData<List<TaskEntity>> getAllTasks() {
        return mDb.taskDao().getAllTasks();
    }

    /**
     * Preferences.SORT_BY_MY_ORDER gives the highest position first. Any other sort gives the
     * order by due date.
     */
    public LiveData<List<TaskEntity>> getAllTasksFromList(int list, int sort) {
        if (sort == Preferences.SORT_BY_MY_ORDER) {
            return mDb.taskDao().getAllTasksFromListByPosition(list);
        }
        return mDb.taskDao().getAllTasksFromListByDate(list);
    }

    /**
     * pattern is a LIKE pattern over the comma-separated tag ids, for example "%5%".
     */
    public LiveData<List<TaskEntity>> getAllTasksFromTag(String pattern) {
        return mDb.taskDao().getAllTasksFromTag(pattern);
    }

    public LiveData<List<TaskEntity>> getAllTasksFromPriority(int priority) {
        return mDb.taskDao().getAllTasksFromPriority(priority);
    }

    public LiveData<List<TaskEntity>> getTasksFromQuery(SupportSQLiteQuery query) {
        return mDb.taskDao().getTasksFromQuery(query);
    }

    /**
     * All tasks already come by due date.
     */
    public LiveData<List<TaskEntity>> getAllTasksSortByDueDate() {
        return mDb.taskDao().getAllTasks();
    }

    public LiveData<List<TaskEntity>> getAllCompletedTasks() {
        return mDb.taskDao().getAllCompletedTasks();
    }

    /**
     * Tasks due from start to end, both included.
     */
    public LiveData<List<TaskEntity>> getTasksFromDate(Date start, Date end) {
        return mDb.taskDao().getTasksFromDate(start, end);
    }

    public TaskEntity getTaskById(int id) {
        return mDb.taskDao().getTaskById(id);
    }

    /**
     * Inserts a new task, or replaces the one with the same id. Returns the row id.
     */
    public long insertTask(TaskEntity task) {
        return mDb.taskDao().insertTask(task);
    }

    public void insertAll(List<TaskEntity> tasks) {
        mDb.taskDao().insertAll(tasks);
    }

    public void deleteTask(TaskEntity task) {
        mDb.taskDao().deleteTask(task);
    }

    /**
     * Deletes the checked tasks of the list.
     */
    public void deleteCompletedTask(int listId) {
        mDb.taskDao().deleteCompletedTask(listId);
    }

    /**
     * The number of open (unchecked) tasks, as are the other counts.
     */
    public LiveData<Integer> getCount() {
        return mDb.taskDao().getCount();
    }

    public LiveData<Integer> getCountFromList(int listId) {
        return mDb.taskDao().getCountFromList(listId);
    }

    public LiveData<Integer> getCountFromPriority(int priority) {
        return mDb.taskDao().getCountFromPriority(priority);
    }

    public LiveData<Integer> getCountFromQuery(SupportSQLiteQuery query) {
        return mDb.taskDao().getCountFromQuery(query);
    }

    // Lists

    public LiveData<List<ListEntity>> getAllListsOrderByPosition() {
        return mDb.listDao().getAllListsOrderByPosition();
    }

    public LiveData<List<ListEntity>> getAllListsFromGroup(int group) {
        return mDb.listDao().getAllListsFromGroup(group);
    }

    public long insertList(ListEntity list) {
        return mDb.listDao().insertList(list);
    }

    public void insertAllList(List<ListEntity> lists) {
        mDb.listDao().insertAllList(lists);
    }

    public void deleteList(ListEntity list) {
        mDb.listDao().deleteList(list);
    }

    // Groups

    public LiveData<List<GroupEntity>> getAllGroupsOrderByPosition() {
        return mDb.groupDao().getAllGroupsOrderByPosition();
    }

    public long insertGroup(GroupEntity group) {
        return mDb.groupDao().insertGroup(group);
    }

    public void insertAllGroup(List<GroupEntity> groups) {
        mDb.groupDao().insertAllGroup(groups);
    }

    public void deleteGroup(GroupEntity group) {
        mDb.groupDao().deleteGroup(group);
    }

    public void deleteGroupById(int id) {
        mDb.groupDao().deleteGroupById(id);
    }

    // Tags

    public LiveData<List<TagEntity>> getAllTags() {
        return mDb.tagDao().getAllTags();
    }

    public TagEntity getTagById(int id) {
        return mDb.tagDao().getTagById(id);
    }

    public long insertTag(TagEntity tag) {
        return mDb.tagDao().insertTag(tag);
    }

    public void insertAllTag(List<TagEntity> tags) {
        mDb.tagDao().insertAllTag(tags);
    }

    public void deleteTag(TagEntity tag) {
        mDb.tagDao().deleteTag(tag);
    }
}
