package io.renlera.todolist.database;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * List 1 is the Inbox, seeded in group 1 with the database.
 */
@Entity(tableName = "list_table")
public class ListEntity {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private int groupId;
    private int position;
    /**
     * The number of open tasks the drawer shows next to the list. It is not stored.
     */
    @Ignore
    private int count;

    public ListEntity(int id, String title, int groupId, int position) {
        this.id = id;
        this.title = title;
        this.groupId = groupId;
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
