package io.renlera.todolist.model;

/**
 * One checklist row of a task. Gson stores it by its field names, "title" and "checked".
 */
public class SubTask {

    private String title;
    private boolean checked;

    public SubTask(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
