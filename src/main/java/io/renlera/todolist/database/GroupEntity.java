package io.renlera.todolist.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Group 1 holds the lists that are in no group and is seeded with the database. Equality is
 * identity, since the screens key maps by group objects that may share an id.
 */
@Entity(tableName = "group_table")
public class GroupEntity {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private int position;

    public GroupEntity(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
