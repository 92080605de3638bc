/*
 * One row of task_table, read and written by TaskDao. Room builds rows with the 13-argument
 * constructor and sets id through setId, because id is not among its parameters. The no-argument
 * constructor is for new tasks in code; it fills every String field and the creation date, while
 * the other Dates stay null until set. Dates, booleans and ints map to the columns that TaskDao
 * filters and sorts on.
 */
package io.renlera.todolist.database;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * subTask holds the sub-task list as JSON and tags the tag ids separated by commas, for example
 * "2,7".
 */
@Entity(tableName = "task_table")
public class TaskEntity {
    /**
     * With an id of 0 SQLite picks the next id on insert; an existing id makes TaskDao's REPLACE
     * inserts overwrite that row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Has no setter, so it changes only through a constructor.
     */
    private Date createDate;
    private Date modifiedDate;
    /**
     * Null when no due date is set, as the no-argument constructor leaves it.
     */
    private Date dueDate;
    /**
     * Null when no reminder is set.
     */
    private Date reminderDate;
    private String repeat;
    private String title;
    private String note;
    private String subTask;
    /**
     * Stored as 0 or 1; TaskDao counts open tasks with checked = 0 and lists completed ones with
     * checked = 1.
     */
    private boolean checked;
    /**
     * TaskDao selects, counts and clears completed tasks by this id.
     */
    private int listId;
    private int priority;
    private String tags;
    /**
     * TaskDao lists a list's tasks highest position first.
     */
    private int position;

    /**
     * A new task created now, with no String field left null: it never repeats, has an empty
     * title, note and tag list, and no sub-tasks.
     */
    @Ignore
    public TaskEntity() {
        createDate = new Date();
        repeat = "never";
        title = "";
        note = "";
        // An empty JSON array, so the sub-task list parses as empty rather than null.
        subTask = "[]";
        tags = "";
    }

    public TaskEntity(Date createDate, Date modifiedDate, Date dueDate, Date reminderDate, String repeat, String title, String note, String subTask, boolean checked, int listId, int priority, String tags, int position) {
        this.createDate = createDate;
        this.modifiedDate = modifiedDate;
        this.dueDate = dueDate;
        this.reminderDate = reminderDate;
        this.repeat = repeat;
        this.title = title;
        this.note = note;
        this.subTask = subTask;
        this.checked = checked;
        this.listId = listId;
        this.priority = priority;
        this.tags = tags;
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getReminderDate() {
        return reminderDate;
    }

    public void setReminderDate(Date reminderDate) {
        this.reminderDate = reminderDate;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSubTask() {
        return subTask;
    }

    public void setSubTask(String subTask) {
        this.subTask = subTask;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
