package io.renlera.todolist.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * color is the index of the tag's colour swatch written as a decimal string, for example "3".
 */
@Entity(tableName = "tag_table")
public class TagEntity {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private String color;

    public TagEntity(String title, String color) {
        this.title = title;
        this.color = color;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
